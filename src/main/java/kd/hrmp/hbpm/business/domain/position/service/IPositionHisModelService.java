package kd.hrmp.hbpm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionHisModelService {

    static IPositionHisModelService getInstance() {
        throw new UnsupportedOperationException("skeleton");
    }

    DynamicObject revisePositionVersion(DynamicObject revisePosition);
}
