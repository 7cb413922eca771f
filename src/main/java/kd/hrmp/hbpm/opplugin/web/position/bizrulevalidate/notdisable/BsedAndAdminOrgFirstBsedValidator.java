/*
 * Blocks each position bill whose bsed fails the helper's check against its admin organisation.
 * The helper receives the bill's bsed together with the adminorg object, and it owns both the
 * comparison rule and the message.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 校验岗位生效日期与行政组织的组织首次生效日期
 */
public class BsedAndAdminOrgFirstBsedValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsed");
        // adminorg is requested as a whole object rather than just its id, because the helper
        // receives the full record.
        fields.add("adminorg");
        return fields;
    }

    @Override
    public void validate() {
        // One helper instance serves the whole batch; any non-empty message it returns becomes a
        // fatal error for that bill only.
        PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject positionBill = data.getDataEntity();
            String msg = positionValidatorServiceHelper.validateBSedAndAdminOrgFirstBsed(positionBill.getDate("bsed"), positionBill.getDynamicObject("adminorg"));
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(data, msg);
            }
        }
    }
}
