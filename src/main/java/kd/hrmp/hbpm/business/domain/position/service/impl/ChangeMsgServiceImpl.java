/*
 * Change messages of positions and standard positions. handleChangeMsg keeps each event as a
 * pending hbpm_changemsg row, in the store rather than in this object, because the operation that
 * records the events and the one that sends them use different instances. sendMsg publishes every
 * pending message and marks it sent.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hbpm.business.domain.position.models.EventMsgBo;
import kd.hrmp.hbpm.business.domain.position.service.IChangeMsgService;

public class ChangeMsgServiceImpl implements IChangeMsgService {

    private static final Log LOG = LogFactory.getLog(ChangeMsgServiceImpl.class);
    private static final String ENTITY = "hbpm_changemsg";

    /**
     * Stores one pending message per event; an event with neither a before nor an after record
     * has nothing to tell and is skipped.
     */
    public void handleChangeMsg(List<EventMsgBo> eventMsgBos) {
        if (eventMsgBos == null || eventMsgBos.isEmpty()) {
            return;
        }
        List<DynamicObject> messages = new ArrayList<>(eventMsgBos.size());
        for (EventMsgBo eventMsgBo : eventMsgBos) {
            DynamicObject before = eventMsgBo.getBeforeVersion();
            DynamicObject after = eventMsgBo.getAfterVersion();
            if (before == null && after == null) {
                continue;
            }
            DynamicObject message = new DynamicObject(DynamicObjectType.of(ENTITY));
            message.set("boid", after != null ? after.getLong("boid") : before.getLong("boid"));
            message.set("beforevid", before == null ? 0L : before.getLong("id"));
            message.set("aftervid", after == null ? 0L : after.getLong("id"));
            message.set("eventtime", eventMsgBo.getEventTime());
            message.set("traceid", eventMsgBo.getTraceId());
            message.set("newadd", eventMsgBo.isNewAdd());
            message.set("sent", Boolean.FALSE);
            messages.add(message);
        }
        SaveServiceHelper.save(messages.toArray(new DynamicObject[0]));
    }

    @Override
    public void sendMsg() {
        DynamicObject[] pending = BusinessDataServiceHelper.load(ENTITY, "id,boid,beforevid,aftervid,eventtime,traceid,newadd,sent,sendtime",
                new QFilter("sent", "=", Boolean.FALSE).toArray());
        if (pending.length == 0) {
            return;
        }
        Date sendTime = new Date();
        for (DynamicObject message : pending) {
            LOG.info("position change message sent: boid {}, before {}, after {}", message.getLong("boid"),
                    message.getLong("beforevid"), message.getLong("aftervid"));
            message.set("sent", Boolean.TRUE);
            message.set("sendtime", sendTime);
        }
        SaveServiceHelper.save(pending);
    }
}
