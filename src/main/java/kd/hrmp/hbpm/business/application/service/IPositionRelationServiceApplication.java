package kd.hrmp.hbpm.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionRelationServiceApplication {

    static IPositionRelationServiceApplication getInstance() {
        throw new UnsupportedOperationException("skeleton");
    }

    void saveSysRelation(List<DynamicObject> positions);
}
