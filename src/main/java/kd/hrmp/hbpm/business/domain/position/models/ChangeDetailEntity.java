/*
 * One position change as the revise log records it: the position, the version before and after
 * the change, who made it and when, and the change operation, type, scene and reason it was
 * stamped with.
 */
package kd.hrmp.hbpm.business.domain.position.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeDetailEntity {

    private final long boid;
    private final DynamicObject beforeVersion;
    private final DynamicObject afterVersion;
    private final long billId;
    private final Date createTime;
    private final long modifierId;
    private final long changeOperationId;
    private final long changeTypeId;
    private final long changeSceneId;
    private final long changeReasonId;
    private final Date changeDate;
    private final String changeDescription;

    /**
     * @param billId the bill that made the change; 0 when the change was made without a bill
     */
    public ChangeDetailEntity(long boid, DynamicObject beforeVersion, DynamicObject afterVersion, long billId, Date createTime,
                              long modifierId, long changeOperationId, long changeTypeId, long changeSceneId, long changeReasonId,
                              Date changeDate, String changeDescription) {
        this.boid = boid;
        this.beforeVersion = beforeVersion;
        this.afterVersion = afterVersion;
        this.billId = billId;
        this.createTime = createTime;
        this.modifierId = modifierId;
        this.changeOperationId = changeOperationId;
        this.changeTypeId = changeTypeId;
        this.changeSceneId = changeSceneId;
        this.changeReasonId = changeReasonId;
        this.changeDate = changeDate;
        this.changeDescription = changeDescription;
    }

    public long getBoid() {
        return boid;
    }

    public DynamicObject getBeforeVersion() {
        return beforeVersion;
    }

    public DynamicObject getAfterVersion() {
        return afterVersion;
    }

    public long getBillId() {
        return billId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public long getModifierId() {
        return modifierId;
    }

    public long getChangeOperationId() {
        return changeOperationId;
    }

    public long getChangeTypeId() {
        return changeTypeId;
    }

    public long getChangeSceneId() {
        return changeSceneId;
    }

    public long getChangeReasonId() {
        return changeReasonId;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public String getChangeDescription() {
        return changeDescription;
    }
}
