/*
 * Control-strategy check of base data: every record needs its creating org (createorg), and a
 * record that is already stored may not move to another creating org. It loads the stored rows of
 * the batch ids once and reports each failure as a fatal error on its record.
 */
package kd.hrmp.hbpm.opplugin.web.basedata;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CtrlStrategyValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        Map<Long, Long> storedCreateOrgs = loadStoredCreateOrgs(dataEntities);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject data = extendedDataEntity.getDataEntity();
            long createOrgId = data.getLong("createorg.id");
            if (createOrgId == 0L) {
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“创建组织”。",
                        "CtrlStrategyValidator_0", "hrmp-hbpm-opplugin"));
                continue;
            }
            Long storedCreateOrgId = storedCreateOrgs.get(data.getLong("id"));
            if (storedCreateOrgId != null && storedCreateOrgId != createOrgId) {
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("创建组织不允许修改。",
                        "CtrlStrategyValidator_1", "hrmp-hbpm-opplugin"));
            }
        }
    }

    /**
     * The stored creating org id of each record of the batch that is already stored, by id.
     */
    private Map<Long, Long> loadStoredCreateOrgs(ExtendedDataEntity[] dataEntities) {
        List<Long> ids = Arrays.stream(dataEntities).map(data -> data.getDataEntity().getLong("id"))
                .filter(id -> id != 0L).distinct().collect(Collectors.toList());
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        String entity = dataEntities[0].getDataEntity().getDynamicObjectType().getName();
        DynamicObject[] stored = BusinessDataServiceHelper.load(entity, "id,createorg", new QFilter("id", "in", ids).toArray());
        return Arrays.stream(stored).collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getLong("createorg.id"), (a, b) -> a));
    }
}
