/*
 * Stand-in for the host platform: one property of an entity, with its display name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final ILocaleString displayName;

    public DynamicProperty(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ILocaleString getDisplayName() {
        return displayName;
    }
}
