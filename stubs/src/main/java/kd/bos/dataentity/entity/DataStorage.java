/*
 * Stand-in for the host platform: the raw storage behind a data entity.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface DataStorage {

    /**
     * The value stored for the property, without conversion; null when none is stored.
     */
    Object getLocalValue(DynamicProperty property);
}
