/*
 * Reads position templates.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PositionTplRepository {

    private static final String ENTITY = "hbpm_positiontpl";
    private static final PositionTplRepository INSTANCE = new PositionTplRepository();

    public static PositionTplRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Loads whole template rows for the given ids; ids with no stored template are absent from the
     * result.
     */
    public DynamicObject[] queryByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITY, "", new QFilter("id", "in", ids).toArray());
    }

    /**
     * The templates with the business org that created them.
     */
    public DynamicObject[] queryBUByIds(List<Long> ids) {
        // Only id and org are loaded, so other template fields are not available on these rows.
        return BusinessDataServiceHelper.load(ENTITY, "id,org", new QFilter("id", "in", ids).toArray());
    }
}
