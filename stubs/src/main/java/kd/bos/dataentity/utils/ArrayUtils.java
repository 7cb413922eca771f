/*
 * Stand-in for the host platform: array helpers.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
