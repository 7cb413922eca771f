/*
 * Blocks position bills dated before their parent position's effective date. Bills without a
 * parent, and bills whose parent has the to-be-effective status, are skipped. When the parent has
 * firstbsed, the helper decides and supplies the message. Otherwise the bill is compared directly
 * with the parent's bsed, and only when that date already lies in the past.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 岗位生效日期≥上级岗位的岗位首次生效日期
 */
public class BsedLessParentFirstBsedValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsed");
        fields.add("parent");
        return fields;
    }

    @Override
    public void validate() {
        PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        // today is taken once, so every bill in the batch is compared against the same instant.
        Date today = new Date();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject positionBill = data.getDataEntity();
            DynamicObject parent = positionBill.getDynamicObject("parent");
            if (parent == null) {
                continue;
            }
            //上级岗位待生效时不校验
            String datastatus = parent.getString("datastatus");
            Date parentBsed = parent.getDate("bsed");
            if (parent != null && !StringUtils.isEmpty(datastatus) && HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(datastatus)) {
                continue;
            }
            // The direct comparison in the branches below is used only when the parent's firstbsed
            // is null.
            if (parent.getDate("firstbsed") != null) {
                String message = positionValidatorServiceHelper.validateEstablishLessParentFirstBsed(
                        positionBill.getDate("bsed"), positionBill.getDynamicObject("parent"));
                if (StringUtils.isNotEmpty(message)) {
                    addFatalErrorMessage(data, message);
                }
            } else if (parentBsed == null || !parentBsed.before(today)
                    || !parentBsed.after(HRDateTimeUtils.truncateDate(positionBill.getDate("bsed")))) {
                continue;
            } else {
                // The message shows the parent's bsed formatted as yyyy-MM-dd.
                addFatalErrorMessage(data, ResManager.loadKDString("生效日期应晚于或等于上级岗位的生效日期“%s”，请修改。",
                        "PositionValidatorServiceHelper_12", "hrmp-hbpm-opplugin",
                        HRDateTimeUtils.format(parentBsed, "yyyy-MM-dd")));
            }
        }
    }
}
