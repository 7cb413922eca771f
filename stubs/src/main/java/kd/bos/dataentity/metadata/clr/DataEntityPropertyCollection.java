/*
 * Stand-in for the host platform: the properties of an entity, by key.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {

    private static final long serialVersionUID = 1L;
}
