package kd.hrmp.hbpm.business.utils;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionTplFieldUtils {

    public static Set<String> buildCanEditFieldsByParamString(String modifyFieldRange, Map<Long, DynamicObject> idToField) {
        throw new UnsupportedOperationException("skeleton");
    }
}
