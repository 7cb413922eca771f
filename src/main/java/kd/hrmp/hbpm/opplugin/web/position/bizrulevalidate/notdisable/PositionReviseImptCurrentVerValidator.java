/*
 * Asks the helper whether each position is the current version and records any returned message as
 * a fatal error. bsed and bsled are added to the loaded fields for that check. The helper is
 * created at the start of every validate call, so the field stays null until validate runs.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionReviseImptCurrentVerValidator extends AbstractHRBizRuleBaseValidator {
    private PositionValidatorServiceHelper positionValidatorServiceHelper;
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsed");
        fields.add("bsled");
        return fields;
    }

    @Override
    public void validate() {
        positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            String msg = positionValidatorServiceHelper.validateIsCurrentversion(extendedDataEntity.getDataEntity());
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
