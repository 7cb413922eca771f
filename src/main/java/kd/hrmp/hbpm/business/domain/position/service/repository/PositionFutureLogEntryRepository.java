/*
 * Reads the entries of the future-effect log: one entry per future version, with the position it
 * belongs to, whether it adds a new position and how taking effect went.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PositionFutureLogEntryRepository {

    private static final String ENTITY = "hbpm_positionfuturelog";
    private static final String EFFECT_FAILED = "2";
    private static final PositionFutureLogEntryRepository INSTANCE = new PositionFutureLogEntryRepository();

    public static PositionFutureLogEntryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The entries of the given future versions that failed to take effect.
     */
    public DynamicObject[] queryFailData(List<Long> afterVersionIds) {
        return BusinessDataServiceHelper.load(ENTITY, "id,bo,entryafterversion,effectstatus",
                new QFilter("entryafterversion.id", "in", afterVersionIds).and("effectstatus", "=", EFFECT_FAILED).toArray());
    }

    /**
     * The entries of the given future versions that add a new position.
     */
    public DynamicObject[] queryNewAddPostionByAfterVersionId(Set<Long> afterVersionIds) {
        return BusinessDataServiceHelper.load(ENTITY, "id,bo,entryafterversion,newadd",
                new QFilter("entryafterversion.id", "in", afterVersionIds).and("newadd", "=", Boolean.TRUE).toArray());
    }
}
