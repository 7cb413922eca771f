/*
 * Small position helpers: a null-safe emptiness test for arrays and today's date at the start of
 * the day.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Date;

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
}
