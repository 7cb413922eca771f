/*
 * Checks a manual drag-sort request. Every row in an entity's entryentity must have the same
 * adminorg as that entity's first row.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 手动拖拽改变原始排序
 */
public class PositionSortIndexValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        doValidate(dataEntities);
    }

    private void doValidate(ExtendedDataEntity[] dataEntities) {
        // adminorgId is reset from row 0 of each entity, so rows are compared within one entity,
        // not across the batch.
        Long adminorgId = 0L;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject position = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = position.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < entryEntity.size(); ++i) {
                DynamicObject dynamicObject = entryEntity.get(i);
                if (i == 0) {
                    adminorgId = (Long) dynamicObject.get("adminorg.id");
                }
                // For example, rows with adminorg 10, 10, 20 fail at the third row.
                if (!adminorgId.equals(dynamicObject.get("adminorg.id"))) {
                    String errorInfo = ResManager.loadKDString("只能对同一组织下的岗位进行排序，请重新选择。", "PositionSortIndexValidator_0",
                            "hrmp-hbpm-opplugin", new Object[0]);
                    addErrorMessage(dataEntity, errorInfo);
                    // Returning here ends the whole validation at the first mismatch, so later
                    // entities in the batch are not checked.
                    return;
                }
            }
        }
    }
}
