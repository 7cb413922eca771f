/*
 * One change event to publish: the record before and after the change (before is null for a new
 * record), when it happened, the request it came from, and whether it created the record.
 */
package kd.hrmp.hbpm.business.domain.position.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class EventMsgBo {

    private final DynamicObject beforeVersion;
    private final DynamicObject afterVersion;
    private final Date eventTime;
    private final String traceId;
    private final boolean newAdd;

    public EventMsgBo(DynamicObject beforeVersion, DynamicObject afterVersion, Date eventTime, String traceId, boolean newAdd) {
        this.beforeVersion = beforeVersion;
        this.afterVersion = afterVersion;
        this.eventTime = eventTime;
        this.traceId = traceId;
        this.newAdd = newAdd;
    }

    public DynamicObject getBeforeVersion() {
        return beforeVersion;
    }

    public DynamicObject getAfterVersion() {
        return afterVersion;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isNewAdd() {
        return newAdd;
    }
}
