package kd.hrmp.hbpm.business.utils;

import java.util.List;
import java.util.Map;

public class SystemParamHelper {

    public static Map<String, Map<String, Object>> getBatchParameter(List<Long> orgIds) {
        throw new UnsupportedOperationException("skeleton");
    }
}
