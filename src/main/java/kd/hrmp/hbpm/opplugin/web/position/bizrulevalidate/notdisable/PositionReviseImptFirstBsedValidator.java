/*
 * Compares each position's effective date with its first effective date through the helper and
 * turns any message into a fatal error. Both dates are added to the loaded fields for this check.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionReviseImptFirstBsedValidator extends AbstractHRBizRuleBaseValidator {
    private PositionValidatorServiceHelper  positionValidatorServiceHelper;
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsed");
        fields.add("firstbsed");
        return fields;
    }

    @Override
    public void validate() {
        positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject position = extendedDataEntity.getDataEntity();
            Date firstBsed = position.getDate("firstbsed");
            // A null first effective date is not skipped here, unlike in
            // PositionHrRelationFieldValidator, so the helper receives it as is.
            String msg = positionValidatorServiceHelper.validateFirstBsed(position.getDate("bsed"), firstBsed);
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
