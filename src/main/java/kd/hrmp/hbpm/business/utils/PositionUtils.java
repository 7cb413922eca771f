/*
 * Small position helpers: a null-safe emptiness test for arrays, today's date at the start of
 * the day, the data status a version's period gives it and a reference to a record by id.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class PositionUtils {

    private PositionUtils() {
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Today, at 00:00:00.000.
     */
    public static Date getCurrentDate() {
        return HRDateTimeUtils.truncateDate(new Date());
    }

    /**
     * To be effective when the version starts after today, expired when it ended before today,
     * else effecting.
     */
    public static String dataStatusOf(DynamicObject version) {
        Date today = getCurrentDate();
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        if (bsed != null && HRDateTimeUtils.dayBefore(today, bsed)) {
            return HisModelDataStatusEnum.TO_BE_EFFECT.getStatus();
        }
        if (bsled != null && HRDateTimeUtils.dayBefore(bsled, today)) {
            return HisModelDataStatusEnum.EXPIRED.getStatus();
        }
        return HisModelDataStatusEnum.EFFECTING.getStatus();
    }

    /**
     * A reference to the entity's record holding only the id; null for id 0.
     */
    public static DynamicObject reference(String entity, long id) {
        if (id == 0L) {
            return null;
        }
        DynamicObject reference = new DynamicObject(DynamicObjectType.of(entity));
        reference.set("id", id);
        return reference;
    }
}
