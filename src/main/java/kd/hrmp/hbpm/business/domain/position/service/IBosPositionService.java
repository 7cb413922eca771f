package kd.hrmp.hbpm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.ext.BosPositionValidateReq;
import kd.hr.hbp.common.ext.BosPositionValidateResult;

public interface IBosPositionService {

    static IBosPositionService getInstance() {
        throw new UnsupportedOperationException("skeleton");
    }

    boolean isDisableSyncPlatformPosition();

    List<BosPositionValidateResult> bosPositionValidate(List<BosPositionValidateReq> reqs);

    void addWaitSyncLogs(DynamicObject[] oldPositions, DynamicObject[] newPositions);

    void commonSyncPositions();
}
