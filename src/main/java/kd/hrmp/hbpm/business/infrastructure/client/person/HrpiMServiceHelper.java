/*
 * Client of the personnel app: asks which positions still have employees on them.
 */
package kd.hrmp.hbpm.business.infrastructure.client.person;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class HrpiMServiceHelper {

    private HrpiMServiceHelper() {
    }

    /**
     * The subset of the given position boids that some employee holds; empty for no boids.
     */
    @SuppressWarnings("unchecked")
    public static Set<Long> queryExistUserPosition(List<Long> positionBoids) {
        if (positionBoids == null || positionBoids.isEmpty()) {
            return Collections.emptySet();
        }
        Object result = HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "getPositionsWithEmployee",
                new Object[] {positionBoids});
        return result == null ? Collections.emptySet() : new HashSet<>((Set<Long>) result);
    }
}
