package kd.hrmp.hbpm.opplugin.web.basedata;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CtrlStrategyValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        throw new UnsupportedOperationException("skeleton");
    }
}
