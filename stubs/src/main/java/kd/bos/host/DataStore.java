/*
 * Stand-in for the host platform: the in-memory database, entity name -> rows by id. It keeps
 * copies, so a caller's object never is the stored row, and it records which entities were written.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Set<String> WRITTEN = new LinkedHashSet<>();
    private static final Map<String, Long> LAST_IDS = new LinkedHashMap<>();

    private DataStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        WRITTEN.clear();
        LAST_IDS.clear();
    }

    /**
     * Copies of the stored rows of the entity, in the order they were first stored.
     */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        TABLES.getOrDefault(entity, Collections.emptyMap()).values().forEach(row -> rows.add(row.copy()));
        return rows;
    }

    /**
     * A new id of the entity, above every stored or issued one.
     */
    public static synchronized long newId(String entity) {
        long stored = TABLES.getOrDefault(entity, Collections.emptyMap()).keySet().stream().mapToLong(Long::longValue).max().orElse(0L);
        long id = Math.max(stored, LAST_IDS.getOrDefault(entity, 0L)) + 1;
        LAST_IDS.put(entity, id);
        return id;
    }

    /**
     * Stores a copy of the row under its id; id 0 gets a new id, written back to the row. A new
     * row of a versioned entity whose boid is 0 becomes its own business object, so its boid is
     * set to its id. An entity is versioned when the product's metadata declares its boid.
     */
    public static synchronized void put(DynamicObject row) {
        String entity = row.getDynamicObjectType().getName();
        Map<Long, DynamicObject> table = TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
        if (row.getLong("id") == 0L) {
            row.set("id", newId(entity));
        }
        if (row.getDynamicObjectType().hasMetadataProperty("boid") && row.getLong("boid") == 0L) {
            row.set("boid", row.getLong("id"));
        }
        table.put(row.getLong("id"), row.copy());
        WRITTEN.add(entity);
    }

    public static synchronized Set<String> written() {
        return new LinkedHashSet<>(WRITTEN);
    }

    public static synchronized void clearWritten() {
        WRITTEN.clear();
    }
}
