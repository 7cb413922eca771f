package kd.hrmp.hbpm.business.domain.position.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeDetailEntity {

    public ChangeDetailEntity(long boid, DynamicObject beforeVersion, DynamicObject afterVersion, long billId, Date createTime,
                              long modifierId, long changeOperationId, long changeTypeId, long changeSceneId, long changeReasonId,
                              Date changeDate, String changeDescription) {
        throw new UnsupportedOperationException("skeleton");
    }
}
