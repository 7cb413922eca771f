package kd.hrmp.hbpm.business.domain.position.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class EventMsgBo {

    public EventMsgBo(DynamicObject beforeVersion, DynamicObject afterVersion, Date eventTime, String traceId, boolean newAdd) {
        throw new UnsupportedOperationException("skeleton");
    }
}
