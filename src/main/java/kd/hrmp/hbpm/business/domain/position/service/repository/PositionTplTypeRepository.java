/*
 * Reads position template types.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PositionTplTypeRepository {

    private static final PositionTplTypeRepository INSTANCE = new PositionTplTypeRepository();

    /**
     * The instance holds no state, so all callers share it.
     */
    public static PositionTplTypeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A null filter loads every template type, with the fields the caller selects.
     */
    public DynamicObject[] getAllDyn(String selectFields) {
        return BusinessDataServiceHelper.load("hbpm_positiontpltype", selectFields, null);
    }
}
