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
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Set<String> metadataProperties = new HashSet<>();

    private DynamicObjectType(String name) {
        this.name = name;
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/metadata/" + name + ".properties")) {
            if (in != null) {
                Properties metadata = new Properties();
                metadata.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                metadataProperties.addAll(metadata.stringPropertyNames());
                metadataProperties.forEach(key -> properties.put(key, new DynamicProperty(key, metadata.getProperty(key))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the metadata of " + name, e);
        }
    }

    public static DynamicObjectType of(String name) {
        return TYPES.computeIfAbsent(name, DynamicObjectType::new);
    }

    /**
     * Forgets every type, so that each type starts again from the product's metadata alone.
     */
    public static void clear() {
        TYPES.clear();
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

    /**
     * Whether the product's metadata declares the property (rather than a value set for it).
     */
    public boolean hasMetadataProperty(String property) {
        return metadataProperties.contains(property);
    }

    public synchronized void declare(String property) {
        properties.computeIfAbsent(property, key -> new DynamicProperty(key, key));
    }
}
