/*
 * Stand-in for the host platform: data entity helpers.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /**
     * Copies every property value of the source except its id into the target.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObject copy = source.copy();
        for (String name : copy.getPropertyNames()) {
            if (!"id".equals(name)) {
                target.set(name, copy.get(name));
            }
        }
    }
}
