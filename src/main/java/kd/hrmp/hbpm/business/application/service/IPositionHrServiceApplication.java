package kd.hrmp.hbpm.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionHrServiceApplication {

    static IPositionHrServiceApplication getInstance() {
        throw new UnsupportedOperationException("skeleton");
    }

    void syncUpdateChargePerson(DynamicObject[] oldPositions, DynamicObject[] newPositions);
}
