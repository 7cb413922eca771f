/*
 * The base of the standard-position operations (audit, enable, disable, confirm change) that
 * publish a change message per standard position. As the transaction begins it keeps the stored
 * record of each entity (none for a new one); after the host's write it pairs that record with the
 * stored record as written, records the messages and sends them. The common validators are those
 * of the inherited onAddValidators.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbpm.business.domain.position.models.EventMsgBo;
import kd.hrmp.hbpm.business.domain.position.service.impl.ChangeMsgServiceImpl;

public class StandardPositionMsgHandleOp extends HRDataBaseOp {

    private static final String ENTITY = "hbpm_stposition";

    /**
     * The stored record of each entity as the transaction began, by the entity's index in the
     * batch; null for an entity that was not stored yet.
     */
    private final List<DynamicObject> beforeRecords = new ArrayList<>();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        beforeRecords.clear();
        for (DynamicObject dataEntity : args.getDataEntities()) {
            beforeRecords.add(queryStored(dataEntity.getLong("id")));
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        Date eventTime = new Date();
        String traceId = RequestContext.get().getTraceId();
        List<EventMsgBo> eventMsgBos = new ArrayList<>(dataEntities.length);
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject before = i < beforeRecords.size() ? beforeRecords.get(i) : null;
            DynamicObject after = queryStored(dataEntities[i].getLong("id"));
            eventMsgBos.add(new EventMsgBo(before, after, eventTime, traceId, before == null));
        }
        ChangeMsgServiceImpl changeMsgService = new ChangeMsgServiceImpl();
        changeMsgService.handleChangeMsg(eventMsgBos);
        changeMsgService.sendMsg();
    }

    private static DynamicObject queryStored(long id) {
        if (id == 0L) {
            return null;
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "", new QFilter("id", "=", id).toArray());
        return rows.length == 0 ? null : rows[0];
    }
}
