/*
 * Adds a warning, not a fatal error, when a standard position is saved with no applicable
 * organisation rows. Both a null and an empty applicableorgentity collection count as no rows.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

public class SpApplicableorgValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("applicableorgentity");
        return fields;
    }

    public void validate() {
        // Each entity gets at most one warning; the rows themselves are not inspected.
        for (ExtendedDataEntity de : getDataEntities()) {
            DynamicObjectCollection applicableorgEntity=de.getDataEntity().getDynamicObjectCollection("applicableorgentity");
            if((applicableorgEntity==null)||(applicableorgEntity.size()==0)){
                this.addWarningMessage(de,ResManager.loadKDString("检测到您未设置适用组织范围，该标准岗位将不被任何行政组织使用，确定保存？",
                        "SpApplicableorgValidator_0",
                        "hrmp-hbpm-opplugin",
                        new Object[]{}));
			}
        }
    }

}
