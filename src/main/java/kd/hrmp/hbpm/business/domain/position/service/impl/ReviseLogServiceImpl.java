/*
 * Writes the revise log: one hbpm_positionchangelog row per position change, holding the position,
 * the version before and after, the bill, who changed it and when, and the change operation, type,
 * scene and reason it was stamped with.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hbpm.business.domain.position.models.ChangeDetailEntity;
import kd.hrmp.hbpm.business.domain.position.service.IReviseLogService;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class ReviseLogServiceImpl implements IReviseLogService {

    private static final String ENTITY = "hbpm_positionchangelog";

    /**
     * Builds a new change-log row, fills every field from the change detail, and saves it with one
     * save call before returning the same row object.
     */
    @Override
    public DynamicObject saveReviseLog(ChangeDetailEntity changeDetailEntity) {
        DynamicObject log = new DynamicObject(DynamicObjectType.of(ENTITY));
        log.set("boid", changeDetailEntity.getBoid());
        // A missing before or after version is written as 0 instead of throwing, so a change with
        // only one side still gets a log row.
        log.set("beforevid", versionId(changeDetailEntity.getBeforeVersion()));
        log.set("aftervid", versionId(changeDetailEntity.getAfterVersion()));
        log.set("billid", changeDetailEntity.getBillId());
        log.set("createtime", changeDetailEntity.getCreateTime());
        // Each reference field gets the entity its value points to, paired with the matching id
        // from the change detail.
        log.set("modifier", PositionUtils.reference("bos_user", changeDetailEntity.getModifierId()));
        log.set("changeoperate", PositionUtils.reference("hbpm_changeoperation", changeDetailEntity.getChangeOperationId()));
        log.set("changetype", PositionUtils.reference("hbpm_changetype", changeDetailEntity.getChangeTypeId()));
        log.set("changescene", PositionUtils.reference("hbpm_changescene", changeDetailEntity.getChangeSceneId()));
        log.set("changereason", PositionUtils.reference("hbpm_changereason", changeDetailEntity.getChangeReasonId()));
        log.set("changedate", changeDetailEntity.getChangeDate());
        log.set("changedescription", changeDetailEntity.getChangeDescription());
        // Saved only after every field is set, one row per call; logging many changes costs one
        // save each.
        SaveServiceHelper.save(new DynamicObject[]{log});
        return log;
    }

    /**
     * Gives 0 for a null version, otherwise the version's id.
     */
    private static long versionId(DynamicObject version) {
        return version == null ? 0L : version.getLong("id");
    }
}
