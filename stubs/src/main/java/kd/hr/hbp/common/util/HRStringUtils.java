/*
 * Stand-in for the host platform: null-safe string helpers.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
