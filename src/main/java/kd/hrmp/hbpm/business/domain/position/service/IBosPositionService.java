/*
 * Keeps the platform's positions (bos_position) in step with the local positions: checks that a
 * position's number is free on the platform, queues positions for sync and runs the queue.
 */
package kd.hrmp.hbpm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.ext.BosPositionValidateReq;
import kd.hr.hbp.common.ext.BosPositionValidateResult;
import kd.hrmp.hbpm.business.domain.position.service.impl.BosPositionServiceImpl;

public interface IBosPositionService {

    static IBosPositionService getInstance() {
        return new BosPositionServiceImpl();
    }

    /**
     * Whether the sync to platform positions is switched off (the system parameter without org).
     */
    boolean isDisableSyncPlatformPosition();

    /**
     * One result per request, in request order.
     */
    List<BosPositionValidateResult> bosPositionValidate(List<BosPositionValidateReq> reqs);

    /**
     * Queues one sync entry per old/new pair (same index).
     */
    void addWaitSyncLogs(DynamicObject[] oldPositions, DynamicObject[] newPositions);

    /**
     * Syncs every queued position to its platform position.
     */
    void commonSyncPositions();
}
