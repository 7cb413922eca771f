/*
 * Keeps the platform's positions (bos_position: number, name, org, hrposition = the bound local
 * position's boid) in step with the local positions. A number may be used on the platform only by
 * an unbound platform position or by the one bound to the same local position. Changed positions
 * are queued in hbpm_possynclog ("0" waiting, "1" done) and the queue is run after the change: the
 * bound platform position takes the position's current number, name and admin org. The system
 * parameter without org can switch the sync off.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.ext.BosPositionValidateReq;
import kd.hr.hbp.common.ext.BosPositionValidateResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.IBosPositionService;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class BosPositionServiceImpl implements IBosPositionService {

    private static final Log LOG = LogFactory.getLog(BosPositionServiceImpl.class);
    private static final String BOS_POSITION = "bos_position";
    private static final String SYNC_LOG = "hbpm_possynclog";
    private static final String SYS_PARAM = "hbpm_sysparam";
    private static final String SYNC_WAITING = "0";
    private static final String SYNC_DONE = "1";

    /**
     * Reads every system parameter row, since the load has no filter, and uses the first one whose
     * org id is 0. If there is no such row, the result is false and the sync stays on.
     */
    @Override
    public boolean isDisableSyncPlatformPosition() {
        DynamicObject[] params = BusinessDataServiceHelper.load(SYS_PARAM, "id,org,disablesyncbospos", null);
        return Arrays.stream(params)
                .filter(param -> param.getLong("org.id") == 0L)
                .findFirst()
                .map(param -> param.getBoolean("disablesyncbospos"))
                .orElse(false);
    }

    /**
     * Runs one query for all request numbers together. A request with an empty number matches no
     * platform position, so it comes back valid with platform position id 0.
     */
    @Override
    public List<BosPositionValidateResult> bosPositionValidate(List<BosPositionValidateReq> reqs) {
        List<BosPositionValidateResult> results = new ArrayList<>(reqs.size());
        // Collecting into a set queries a repeated number only once. An all-empty set skips the
        // load entirely.
        Set<String> numbers = reqs.stream().map(BosPositionValidateReq::getPositionNumber)
                .filter(HRStringUtils::isNotEmpty).collect(Collectors.toSet());
        Map<String, List<DynamicObject>> bosPositionsByNumber = numbers.isEmpty() ? new LinkedHashMap<>()
                : Arrays.stream(BusinessDataServiceHelper.load(BOS_POSITION, "id,number,hrposition",
                        new QFilter("number", "in", numbers).toArray()))
                .collect(Collectors.groupingBy(row -> row.getString("number"), LinkedHashMap::new, Collectors.toList()));
        for (BosPositionValidateReq req : reqs) {
            String number = req.getPositionNumber();
            List<DynamicObject> matches = HRStringUtils.isEmpty(number) ? new ArrayList<>()
                    : bosPositionsByNumber.getOrDefault(number, new ArrayList<>());
            long positionId = req.getPositionId();
            // Worked example for number "P1" with row A bound to 7 and row B unbound. A request
            // for position 7 passes and gets A. A request for position 9 fails because of A. A
            // request with position id 0, a position not yet saved, fails too, since any bound row
            // differs from 0.
            boolean usedByOther = matches.stream().anyMatch(row -> {
                long bound = row.getLong("hrposition.id");
                return bound != 0L && bound != positionId;
            });
            if (usedByOther) {
                results.add(new BosPositionValidateResult(false, ResManager.loadKDString("平台岗位编码“%s”已被其他岗位使用，请修改。",
                        "BosPositionServiceImpl_0", "hrmp-hbpm-opplugin", number), 0L));
                continue;
            }
            // Prefer the platform position already bound to this position over an unbound one.
            long bosPositionId = matches.stream()
                    .filter(row -> positionId != 0L && row.getLong("hrposition.id") == positionId)
                    .findFirst()
                    .map(row -> row.getLong("id"))
                    .orElse(matches.isEmpty() ? 0L : matches.get(0).getLong("id"));
            results.add(new BosPositionValidateResult(true, null, bosPositionId));
        }
        return results;
    }

    /**
     * A pair whose new record is null takes its boid from the old record. The missing side's
     * version id is stored as 0. Nothing is queued while the sync is switched off.
     */
    @Override
    public void addWaitSyncLogs(DynamicObject[] oldPositions, DynamicObject[] newPositions) {
        if (newPositions == null || newPositions.length == 0 || isDisableSyncPlatformPosition()) {
            return;
        }
        List<DynamicObject> logs = new ArrayList<>(newPositions.length);
        for (int i = 0; i < newPositions.length; i++) {
            DynamicObject oldPosition = oldPositions != null && i < oldPositions.length ? oldPositions[i] : null;
            DynamicObject newPosition = newPositions[i];
            long boid = newPosition != null ? newPosition.getLong("boid")
                    : oldPosition != null ? oldPosition.getLong("boid") : 0L;
            if (boid == 0L) {
                continue;
            }
            DynamicObject log = new DynamicObject(DynamicObjectType.of(SYNC_LOG));
            log.set("position", PositionUtils.reference("hbpm_positionhr", boid));
            log.set("beforevid", oldPosition == null ? 0L : oldPosition.getLong("id"));
            log.set("aftervid", newPosition == null ? 0L : newPosition.getLong("id"));
            log.set("syncstatus", SYNC_WAITING);
            logs.add(log);
        }
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
    }

    /**
     * Runs the waiting sync entries, once per position. A platform position bound to the position
     * takes its current data; without one, an unbound platform position with the same number is
     * bound, or else a new one is created. Entries of a position that no longer exists stay
     * waiting.
     */
    @Override
    public void commonSyncPositions() {
        // While the sync is off, queued entries are not loaded, so they stay waiting until it is
        // switched back on.
        if (isDisableSyncPlatformPosition()) {
            return;
        }
        DynamicObject[] waiting = BusinessDataServiceHelper.load(SYNC_LOG, "id,position,beforevid,aftervid,syncstatus",
                new QFilter("syncstatus", "=", SYNC_WAITING).toArray());
        if (waiting.length == 0) {
            return;
        }
        // Grouping by boid makes a position with several waiting entries sync only once. The
        // LinkedHashMap keeps the load order of positions.
        Map<Long, List<DynamicObject>> logsByBoid = Arrays.stream(waiting)
                .collect(Collectors.groupingBy(log -> log.getLong("position.id"), LinkedHashMap::new, Collectors.toList()));
        List<DynamicObject> doneLogs = new ArrayList<>(waiting.length);
        for (Map.Entry<Long, List<DynamicObject>> entry : logsByBoid.entrySet()) {
            long boid = entry.getKey();
            // A boid of 0 is treated like a missing position. It is logged and its entries keep
            // the waiting status.
            DynamicObject position = boid == 0L ? null : PositionQueryRepository.getInstance().queryDataById(boid);
            if (position == null) {
                LOG.error("position to sync not found: " + boid);
                continue;
            }
            // The position row as it is now supplies the data. The before and after version ids in
            // the entries are not read here.
            DynamicObject bosPosition = findBosPosition(boid, position.getString("number"));
            bosPosition.set("number", position.getString("number"));
            bosPosition.set("name", position.get("name"));
            // The platform org is referenced by the position's admin org id, so an empty admin org
            // gives a reference with id 0.
            bosPosition.set("org", PositionUtils.reference("bos_org", position.getLong("adminorg.id")));
            bosPosition.set("hrposition", PositionUtils.reference("hbpm_positionhr", boid));
            // Each platform position is saved before its entries are marked. All done entries are
            // then saved in one batch after the loop, so if an earlier save throws, no entry of
            // this run is marked done.
            SaveServiceHelper.save(new DynamicObject[]{bosPosition});
            for (DynamicObject log : entry.getValue()) {
                log.set("syncstatus", SYNC_DONE);
                doneLogs.add(log);
            }
        }
        SaveServiceHelper.save(doneLogs.toArray(new DynamicObject[0]));
    }

    /**
     * Looks for a platform position in order: first one bound to the boid (the first row if
     * several are bound), then an unbound one with the same number, otherwise a new one. An empty
     * number skips the number lookup.
     */
    private static DynamicObject findBosPosition(long boid, String number) {
        DynamicObject[] bound = BusinessDataServiceHelper.load(BOS_POSITION, "id,number,name,org,hrposition",
                new QFilter("hrposition.id", "=", boid).toArray());
        if (bound.length > 0) {
            return bound[0];
        }
        if (HRStringUtils.isNotEmpty(number)) {
            DynamicObject[] sameNumber = BusinessDataServiceHelper.load(BOS_POSITION, "id,number,name,org,hrposition",
                    new QFilter("number", "=", number).toArray());
            for (DynamicObject candidate : sameNumber) {
                if (candidate.getLong("hrposition.id") == 0L) {
                    return candidate;
                }
            }
        }
        // The new platform position has no id yet. The caller fills it in and the save creates it.
        return new DynamicObject(DynamicObjectType.of(BOS_POSITION));
    }
}
