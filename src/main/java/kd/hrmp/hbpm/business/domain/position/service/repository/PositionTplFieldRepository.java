/*
 * Reads the position fields that templates control.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PositionTplFieldRepository {

    private static final PositionTplFieldRepository INSTANCE = new PositionTplFieldRepository();

    /**
     * The instance holds no state, so all callers share it.
     */
    public static PositionTplFieldRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A null filter loads every template field row, with only id and number.
     */
    public DynamicObject[] queryAll() {
        return BusinessDataServiceHelper.load("hbpm_positiontplfield", "id,number", null);
    }
}
