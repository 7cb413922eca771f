/*
 * Writes position versions in the history model: a correction becomes a new version row, and the
 * position itself follows it when that version is the one in force.
 */
package kd.hrmp.hbpm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.position.service.impl.PositionHisModelServiceImpl;

public interface IPositionHisModelService {

    static IPositionHisModelService getInstance() {
        return new PositionHisModelServiceImpl();
    }

    /**
     * Saves the corrected record as a new version of its position and returns the saved version.
     */
    DynamicObject revisePositionVersion(DynamicObject revisePosition);
}
