package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

public class PositionHisLoopBaseValidator extends AbstractHRBizRuleBaseValidator {

    protected boolean checkSysRel;
    protected boolean checkTeamUpRel;
    protected String keyName = "id";
    protected boolean onlyCheckMemory;

    @Override
    public void validate() {
        throw new UnsupportedOperationException("skeleton");
    }
}
