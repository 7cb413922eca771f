/*
 * Blocks every bill whose isstandardpos reads as the string "0", the mirror of
 * IsPositionValidator, which blocks on "1". The error names the bill's number, and no stored data
 * is queried.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 已存在编码为xxxx的岗位数据，不能创建相同编码的标准岗位。
 */
public class IsstandardposValidator extends AbstractHRBizRuleBaseValidator {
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
            // Only the exact text "0" adds the error; null and any other value pass.
            if ("0".equals(dataEntity.getDataEntity().getString("isstandardpos"))) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("已存在编码为“%s”的岗位数据，不能创建相同编码的标准岗位。",
                        "IsstandardposValidator_1", "hrmp-hbpm-opplugin", dataEntity.getDataEntity().getString("number")));
            }
        }
    }
}
