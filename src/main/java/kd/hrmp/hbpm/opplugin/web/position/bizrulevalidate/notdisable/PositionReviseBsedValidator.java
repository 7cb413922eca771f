/*
 * Rejects positions whose effective date fails the helper's comparison with the current date from
 * PositionUtils. preparePropertys adds bsed so it is loaded, and each non-empty message becomes a
 * fatal error on that entity.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionReviseBsedValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsed");
        return fields;
    }

    @Override
    public void validate() {
    	for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject position = extendedDataEntity.getDataEntity();
            Date bsed = position.getDate("bsed");
            // A missing effective date is skipped, so it never raises this error.
            if(bsed == null){
                continue;
            }
            // A new helper and a fresh current date are obtained for every entity.
            String msg = new PositionValidatorServiceHelper().validateBSedLessAssignDate(bsed, PositionUtils.getCurrentDate());
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
