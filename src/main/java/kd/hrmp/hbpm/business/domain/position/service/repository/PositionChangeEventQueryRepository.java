/*
 * Reads the change operation, scene and type records that stamp a position change.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PositionChangeEventQueryRepository {

    private static final PositionChangeEventQueryRepository INSTANCE = new PositionChangeEventQueryRepository();

    public static PositionChangeEventQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The three lookups differ only in the entity they read; each loads id, number and name.
     */
    public DynamicObject queryChangeOperation(long id) {
        return queryById("hbpm_changeoperation", id);
    }

    public DynamicObject queryChangeScene(long id) {
        return queryById("hbpm_changescene", id);
    }

    public DynamicObject queryChangeType(long id) {
        return queryById("hbpm_changetype", id);
    }

    /**
     * Only the first matching row is returned, and null when the id is not stored, for example 0,
     * so callers must handle null.
     */
    private static DynamicObject queryById(String entity, long id) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id,number,name", new QFilter("id", "=", id).toArray());
        return rows.length == 0 ? null : rows[0];
    }
}
