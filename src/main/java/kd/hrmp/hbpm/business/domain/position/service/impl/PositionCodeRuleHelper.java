/*
 * Gives numbers that were taken but not used back to the number pool (hbpm_coderecycle), so the
 * coding rule can hand them out again. One pool row per entity and number.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionCodeRuleHelper {

    private static final String RECYCLE_ENTITY = "hbpm_coderecycle";

    private PositionCodeRuleHelper() {
    }

    /**
     * Adds each entity's non-empty number to the pool under the entity's type name, unless the
     * pool already holds it or a stored row of that entity still does. Null or empty input does
     * nothing.
     */
    public static void recycleNumber(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        Set<String> seen = new HashSet<>();
        List<DynamicObject> newRows = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            String number = dataEntity == null ? null : dataEntity.getString("number");
            if (HRStringUtils.isEmpty(number)) {
                continue;
            }
            String entity = dataEntity.getDynamicObjectType().getName();
            if (!seen.add(entity + "\n" + number) || isRecycled(entity, number) || isHeld(entity, number)) {
                continue;
            }
            DynamicObject row = new DynamicObject(DynamicObjectType.of(RECYCLE_ENTITY));
            row.set("entity", entity);
            row.set("number", number);
            newRows.add(row);
        }
        if (!newRows.isEmpty()) {
            SaveServiceHelper.save(newRows.toArray(new DynamicObject[0]));
        }
    }

    private static boolean isHeld(String entity, String number) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("number", "=", number).toArray()).length > 0;
    }

    private static boolean isRecycled(String entity, String number) {
        return BusinessDataServiceHelper.load(RECYCLE_ENTITY, "id",
                new QFilter("entity", "=", entity).and("number", "=", number).toArray()).length > 0;
    }
}
