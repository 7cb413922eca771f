/*
 * Application service for the reporting lines between positions.
 */
package kd.hrmp.hbpm.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.application.service.impl.PositionRelationServiceApplicationImpl;

public interface IPositionRelationServiceApplication {

    static IPositionRelationServiceApplication getInstance() {
        return new PositionRelationServiceApplicationImpl();
    }

    /**
     * Keeps each position's administrative ("sys") reporting line in step with its parent.
     */
    void saveSysRelation(List<DynamicObject> positions);
}
