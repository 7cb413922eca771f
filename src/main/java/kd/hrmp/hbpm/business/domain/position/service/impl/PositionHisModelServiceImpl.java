/*
 * Writes a position correction into the history model. The corrected record is saved as a new
 * version row of the same position (a new id, the same boid, sourcevid naming the version it was
 * made from), whose data status follows its own period. A source version whose whole period the
 * new one takes over is expired. When the new version is in force and the latest one, the
 * position's own row (id equal to boid) takes its data too.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.domain.position.service.IPositionHisModelService;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class PositionHisModelServiceImpl implements IPositionHisModelService {

    private static final String ENTITY = "hbpm_positionhr";

    @Override
    public DynamicObject revisePositionVersion(DynamicObject revisePosition) {
        PositionQueryRepository repository = PositionQueryRepository.getInstance();
        DynamicObject newVersion = revisePosition.copy();
        // id 0 makes the store give the copy a new id; boid and sourcevid stay as they are.
        newVersion.set("id", 0L);
        newVersion.set("datastatus", PositionUtils.dataStatusOf(newVersion));
        repository.saveData(new DynamicObject[]{newVersion});

        PositionReviseService reviseService = new PositionReviseService(false);
        DynamicObject source = repository.queryDataById(newVersion.getLong("sourcevid"));
        if (source != null && reviseService.replacesSource(newVersion, source)) {
            source.set("datastatus", HisModelDataStatusEnum.EXPIRED.getStatus());
            repository.saveData(new DynamicObject[]{source});
        }
        boolean effecting = HisModelDataStatusEnum.EFFECTING.getStatus().equals(newVersion.getString("datastatus"));
        if (effecting && reviseService.isLatestVersion(newVersion)) {
            long boid = newVersion.getLong("boid");
            DynamicObject position = repository.queryDataById(boid);
            if (position == null) {
                position = new DynamicObject(DynamicObjectType.of(ENTITY));
                position.set("id", boid);
            }
            HRDynamicObjectUtils.copy(newVersion, position);
            repository.saveData(new DynamicObject[]{position});
        }
        return newVersion;
    }
}
