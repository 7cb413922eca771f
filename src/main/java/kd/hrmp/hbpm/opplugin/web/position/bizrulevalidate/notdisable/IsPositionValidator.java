/*
 * Blocks every bill whose isstandardpos reads as the string "1", with a message that names the
 * bill's own number. No stored data is queried here, so the flag on the bill alone decides the
 * outcome.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 已存在编码为xxxx的标准岗位数据，不能创建相同编码的岗位。
 */
public class IsPositionValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("isstandardpos");
        fields.add("number");
        return fields;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // isstandardpos is compared as text, so only the exact value "1" adds the error; null
            // or any other value passes.
            if ("1".equals(dataEntity.getDataEntity().getString("isstandardpos"))) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("已存在编码为“%s”的标准岗位数据，不能创建相同编码的岗位。",
                        "IsstandardposValidator_0", "hrmp-hbpm-opplugin", dataEntity.getDataEntity().getString("number")));
            }
        }
    }
}
