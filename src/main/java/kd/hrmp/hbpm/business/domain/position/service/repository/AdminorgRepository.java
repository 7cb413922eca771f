/*
 * Reads the versions of administrative organizations.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AdminorgRepository {

    private static final AdminorgRepository INSTANCE = new AdminorgRepository();

    /**
     * The instance holds no state, so all callers share it.
     */
    public static AdminorgRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The caller's filters alone decide which admin-org rows come back; nothing here narrows them
     * to future versions.
     */
    public DynamicObject[] queryFutureDy(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load("hbpm_adminorg", selectFields, filters);
    }
}
