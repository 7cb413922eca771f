/*
 * Reads standard positions (hbpm_stposition), versioned like positions.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StandardPositionRepository {

    private static final StandardPositionRepository INSTANCE = new StandardPositionRepository();

    public static StandardPositionRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The standard positions themselves, one row per boid: the rows whose id is one of the boids.
     */
    public DynamicObject[] queryCurrentBoStdPositionByBoId(List<Long> boids) {
        return BusinessDataServiceHelper.load("hbpm_stposition", "id,boid,org", new QFilter("id", "in", boids).toArray());
    }
}
