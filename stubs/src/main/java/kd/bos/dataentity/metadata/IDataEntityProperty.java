/*
 * Stand-in for the host platform: the metadata of one property of an entity.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.ILocaleString;

public interface IDataEntityProperty {

    String getName();

    ILocaleString getDisplayName();
}
