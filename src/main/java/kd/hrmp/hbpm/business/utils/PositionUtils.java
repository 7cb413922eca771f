package kd.hrmp.hbpm.business.utils;

import java.util.Date;

public class PositionUtils {

    public static boolean isArrayEmpty(Object[] array) {
        throw new UnsupportedOperationException("skeleton");
    }

    public static Date getCurrentDate() {
        throw new UnsupportedOperationException("skeleton");
    }
}
