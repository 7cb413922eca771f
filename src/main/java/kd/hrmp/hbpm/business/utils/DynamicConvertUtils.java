package kd.hrmp.hbpm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicConvertUtils {

    public static CompareResult getCompareResult(IDataEntityProperty property, DynamicObject first, DynamicObject second) {
        throw new UnsupportedOperationException("skeleton");
    }

    public static class CompareResult {

        public boolean isSame() {
        throw new UnsupportedOperationException("skeleton");
        }
    }
}
