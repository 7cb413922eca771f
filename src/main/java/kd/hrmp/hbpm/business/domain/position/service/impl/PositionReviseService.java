/*
 * Judges a position correction against the stored version it corrects. The change-type set holds
 * "2" when the corrected version now starts on an earlier day (an earlier version is added and the
 * position's first start day changes) and "3" when a business field differs (data correction).
 * It also tells whether a version is the latest one of its position.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;

public class PositionReviseService {

    /** The version now starts earlier: an earlier version is added and the first start day changes. */
    private static final String CHANGE_TYPE_ADD_EARLIER_VERSION = "2";
    /** A business field differs from the stored version. */
    private static final String CHANGE_TYPE_DATA_CORRECTION = "3";

    private static final String ENTITY = "hbpm_positionhr";

    /**
     * Properties the history model and the change stamps own; they are not business fields. Any
     * property whose name starts with "change" is a change stamp as well.
     */
    private static final Set<String> SYSTEM_FIELDS = new HashSet<>(Arrays.asList("id", "boid", "bsed", "bsled",
            "firstbsed", "datastatus", "sourcevid", "isadd", "creator", "createtime", "modifier", "modifytime"));

    private final boolean includeFutureVersion;

    /**
     * @param includeFutureVersion whether to-be-effective versions count when judging the latest
     *                             version
     */
    public PositionReviseService(boolean includeFutureVersion) {
        this.includeFutureVersion = includeFutureVersion;
    }

    /**
     * The change types of the correction, judged against the stored version with the same id. Only
     * the properties the correction carries are compared.
     */
    public Set<String> getChangeType(DynamicObject revisePosition) {
        DynamicObject stored = PositionQueryRepository.getInstance().queryDataById(revisePosition.getLong("id"));
        if (stored == null) {
            throw new KDBizException(ResManager.loadKDString("待更正的岗位版本不存在，请刷新后重试。",
                    "PositionReviseService_0", "hrmp-hbpm-opplugin"));
        }
        Set<String> changeType = new HashSet<>(2);
        Date reviseBsed = revisePosition.getDate("bsed");
        Date storedBsed = stored.getDate("bsed");
        if (reviseBsed != null && storedBsed != null && HRDateTimeUtils.dayBefore(reviseBsed, storedBsed)) {
            changeType.add(CHANGE_TYPE_ADD_EARLIER_VERSION);
        }
        for (String name : revisePosition.getPropertyNames()) {
            if (isBusinessField(name) && !DynamicConvertUtils.getCompareResult(
                    revisePosition.getDataEntityType().getProperties().get(name), revisePosition, stored).isSame()) {
                changeType.add(CHANGE_TYPE_DATA_CORRECTION);
                break;
            }
        }
        return changeType;
    }

    /**
     * Whether no other version of the position starts on a later day than the given one. The
     * version it was made from (its sourcevid), even while the given record still carries its id,
     * counts only when the given version does not replace it; to-be-effective versions count only
     * when this service includes them.
     */
    public boolean isLatestVersion(DynamicObject version) {
        long id = version.getLong("id");
        long boid = version.getLong("boid");
        long sourceVid = version.getLong("sourcevid");
        Date bsed = version.getDate("bsed");
        if (bsed == null) {
            return false;
        }
        DynamicObject[] versions = BusinessDataServiceHelper.load(ENTITY, "id,boid,bsed,bsled,datastatus",
                new QFilter("boid", "=", boid).and("id", "!=", boid).toArray());
        for (DynamicObject other : versions) {
            long otherId = other.getLong("id");
            Date otherBsed = other.getDate("bsed");
            if (otherId == sourceVid ? replacesSource(version, other) : otherId == id) {
                continue;
            }
            if (!includeFutureVersion
                    && HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(other.getString("datastatus"))) {
                continue;
            }
            if (otherBsed != null && HRDateTimeUtils.dayBefore(bsed, otherBsed)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the version replaces its source, the version it was made from: it takes over the
     * source's whole period, ending no earlier than the source starts.
     */
    public boolean replacesSource(DynamicObject version, DynamicObject source) {
        Date bsled = version.getDate("bsled");
        Date sourceBsed = source.getDate("bsed");
        return bsled == null || sourceBsed == null || !HRDateTimeUtils.dayBefore(bsled, sourceBsed);
    }

    private static boolean isBusinessField(String name) {
        return !SYSTEM_FIELDS.contains(name) && !name.startsWith("change");
    }
}
