/*
 * On the enable operation, rejects each position whose administrative organisation is not enabled,
 * adding a fatal error that names the position's number; other operate keys are ignored.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

public class PositionEnableValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("enable");
        fields.add("number");
        fields.add("adminorg");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = getDataEntities();
        String operateKey = getOperateKey();
        if ("enable".equals(operateKey)) {
            for (ExtendedDataEntity dataEntity : datas) {
                validateOrg(dataEntity);
            }
        }
    }

    /**
     * Expects adminorg to be loaded and non-null, since getString is called on it directly. The
     * organisation passes only when its enable value is exactly "1".
     */
    private void validateOrg(ExtendedDataEntity dataEntity) {
        DynamicObject adminorg = dataEntity.getDataEntity().getDynamicObject("adminorg");
        String number = dataEntity.getDataEntity().getString("number");
        if (!"1".equals(adminorg.getString("enable"))) {
            // Called before each message is added; the message already carries the position number
            // through its %s placeholder.
            setAddBillNoForContent(false);
            this.addFatalErrorMessage(dataEntity,
                ResManager.loadKDString("%s：岗位的行政组织无效。", "PositionEnableValidator_3",
                    "hrmp-hbpm-opplugin",
                    new Object[] {number}));
        }
    }

}
