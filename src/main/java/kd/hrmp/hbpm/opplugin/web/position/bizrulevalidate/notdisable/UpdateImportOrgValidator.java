/*
 * Blocks changes to the creating organization when position templates are updated by import.
 * validate loads the stored records for the incoming ids through PositionTplRepository and maps
 * them by id. For every entity that already has a stored record, it compares the incoming org id
 * with the stored one.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionTplRepository;

public class UpdateImportOrgValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("org");
        return fields;
    }
    @Override
    public void validate() {
        List<Long> idList = Arrays.stream(this.getDataEntities()).map(dy -> dy.getDataEntity().getLong("id"))
                .collect(Collectors.toList());
        DynamicObject[] dynamicObjects = PositionTplRepository.getInstance().queryBUByIds(idList);
        Map<Object, DynamicObject> ptlMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        Arrays.stream(this.getDataEntities()).forEach(extendedDataEntity -> {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Entities with no stored record for their id are not checked.
            if (ptlMap.containsKey(dataEntity.getLong("id"))) {
                long orgId = dataEntity.getLong("org.id");
                long orgIdInDb = ptlMap.get(dataEntity.getLong("id")).getLong("org.id");
                // The ids are compared as primitive longs. For example, incoming org 100 against
                // stored org 200 adds a fatal error.
                if (orgId != orgIdInDb) {
                    this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("创建组织不允许修改",
                            "JobLevelGradeRangeImportValidator_0", "hrmp-hbpm-opplugin", new Object[0]));
                }
            }
        });
    }
}
