package kd.hrmp.hbpm.business.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionSortUtils {

    public static List<DynamicObject> getNeedUpdatePositionToMap(DynamicObject[] positions) {
        throw new UnsupportedOperationException("skeleton");
    }
}
