/*
 * Works out which positions a sort bill changes. The bill's entry rows reference positions, each
 * carrying its new sort number in "index". The stored positions are loaded and those whose stored
 * index differs are returned as whole stored rows with the new index set, ready to be saved.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;

public class PositionSortUtils {

    private static final String INDEX = "index";

    private PositionSortUtils() {
    }

    /**
     * The stored positions (the rows whose id is their boid) whose index differs from the one the
     * sort bill gives, with the new index set, in the bill's order. Null references and references
     * without an index are skipped; when a position appears twice, its last index counts.
     */
    public static List<DynamicObject> getNeedUpdatePositionToMap(DynamicObject[] positions) {
        List<DynamicObject> needUpdate = new ArrayList<>();
        if (PositionUtils.isArrayEmpty(positions)) {
            return needUpdate;
        }
        Map<Long, Integer> newIndexById = new LinkedHashMap<>(positions.length);
        for (DynamicObject position : positions) {
            if (position == null || position.getLong("id") == 0L || position.get(INDEX) == null) {
                continue;
            }
            newIndexById.put(position.getLong("id"), position.getInt(INDEX));
        }
        if (newIndexById.isEmpty()) {
            return needUpdate;
        }
        // Whole rows are loaded: the nested operation saves the rows it is given.
        DynamicObject[] stored = PositionQueryRepository.getInstance().queryPositionsByIds(new ArrayList<>(newIndexById.keySet()), "");
        Map<Long, DynamicObject> storedById = new LinkedHashMap<>(stored.length);
        for (DynamicObject row : stored) {
            storedById.put(row.getLong("id"), row);
        }
        newIndexById.forEach((id, newIndex) -> {
            DynamicObject row = storedById.get(id);
            if (row != null && row.getInt(INDEX) != newIndex) {
                row.set(INDEX, newIndex);
                needUpdate.add(row);
            }
        });
        return needUpdate;
    }
}
