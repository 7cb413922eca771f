/*
 * Application service for what hangs off a position in the HR domain, such as the heads of admin
 * orgs that are held through a position.
 */
package kd.hrmp.hbpm.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.application.service.impl.PositionHrServiceApplicationImpl;

public interface IPositionHrServiceApplication {

    static IPositionHrServiceApplication getInstance() {
        return new PositionHrServiceApplicationImpl();
    }

    /**
     * Moves the charge persons of each position whose admin org changed between the old and the
     * new record (same index) to the new admin org.
     */
    void syncUpdateChargePerson(DynamicObject[] oldPositions, DynamicObject[] newPositions);
}
