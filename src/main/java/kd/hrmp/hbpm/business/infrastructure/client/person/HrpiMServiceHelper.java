package kd.hrmp.hbpm.business.infrastructure.client.person;

import java.util.List;
import java.util.Set;

public class HrpiMServiceHelper {

    public static Set<Long> queryExistUserPosition(List<Long> positionBoids) {
        throw new UnsupportedOperationException("skeleton");
    }
}
