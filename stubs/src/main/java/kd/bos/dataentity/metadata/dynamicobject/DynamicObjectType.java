/*
 * Stand-in for the host platform: the type of a data entity. One type per entity name; its
 * properties are those the product's metadata (metadata/<entity>.properties on the classpath, key =
 * display name) declares, plus every property a value has been set for.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private DynamicObjectType(String name) {
        this.name = name;
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/metadata/" + name + ".properties")) {
            if (in != null) {
                Properties metadata = new Properties();
                metadata.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                metadata.stringPropertyNames().forEach(key -> properties.put(key, new DynamicProperty(key, metadata.getProperty(key))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the metadata of " + name, e);
        }
    }

    public static DynamicObjectType of(String name) {
        return TYPES.computeIfAbsent(name, DynamicObjectType::new);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public synchronized void declare(String property) {
        properties.computeIfAbsent(property, key -> new DynamicProperty(key, key));
    }
}
