/*
 * Blocks each position bill whose bsed fails the helper's comparison against the date from
 * PositionUtils.getCurrentDate, using the helper's message as the error text.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 校验生效日期与当前日期
 */
public class BsedAfterNowValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsed");
        return fields;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            Date bsed = dataEntity.getDataEntity().getDate("bsed");
            if (bsed == null) {
                continue;
            }
            // A non-empty message from the helper means the check failed; a null or empty message
            // lets the bill pass.
            String msg = new PositionValidatorServiceHelper().validateBSedLessAssignDate(bsed, PositionUtils.getCurrentDate());
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(dataEntity, msg);
            }
        }
    }
}
