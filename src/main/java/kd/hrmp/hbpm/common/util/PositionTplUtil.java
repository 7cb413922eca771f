package kd.hrmp.hbpm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionTplUtil {

    public static String checkNameValue(DynamicObject data) {
        throw new UnsupportedOperationException("skeleton");
    }

    public static String checkEnableValue(DynamicObject data) {
        throw new UnsupportedOperationException("skeleton");
    }
}
