/*
 * Keeps each position's administrative ("sys") reporting line in hbpm_reportingrelation in step
 * with its parent: one line per position (role = the position's boid, parent = the parent
 * position's boid, none when the position has no parent), carrying the position's data status and
 * start day. A correction of an older version, one that a later version of the position follows,
 * leaves the line as it is: the line shows the position as it is now.
 */
package kd.hrmp.hbpm.business.application.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hbpm.business.application.service.IPositionRelationServiceApplication;
import kd.hrmp.hbpm.business.domain.position.service.impl.PositionReviseService;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class PositionRelationServiceApplicationImpl implements IPositionRelationServiceApplication {

    private static final String ENTITY = "hbpm_reportingrelation";
    private static final String SYS = "sys";

    /**
     * A position without a boid (not saved yet) has no line to keep and is skipped, and so is a
     * record that a later version of its position follows.
     */
    @Override
    public void saveSysRelation(List<DynamicObject> positions) {
        if (positions == null) {
            return;
        }
        PositionReviseService reviseService = new PositionReviseService(false);
        List<DynamicObject> relations = new ArrayList<>(positions.size());
        for (DynamicObject position : positions) {
            long boid = position.getLong("boid");
            if (boid == 0L || (position.getDate("bsed") != null && !reviseService.isLatestVersion(position))) {
                continue;
            }
            DynamicObject[] existing = BusinessDataServiceHelper.load(ENTITY, "id,role,parent,reltype,datastatus,bsed",
                    new QFilter("role.id", "=", boid).and("reltype", "=", SYS).toArray());
            DynamicObject relation = existing.length > 0 ? existing[0] : new DynamicObject(DynamicObjectType.of(ENTITY));
            relation.set("reltype", SYS);
            relation.set("role", positionReference(boid, position));
            relation.set("parent", parentReference(position.getDynamicObject("parent")));
            relation.set("datastatus", position.getString("datastatus"));
            relation.set("bsed", position.getDate("bsed"));
            relations.add(relation);
        }
        SaveServiceHelper.save(relations.toArray(new DynamicObject[0]));
    }

    /**
     * The parent as the line refers to it. The reference on the position is a copy that may hold
     * only the id, so the parent position's own row gives the values when it is stored.
     */
    private static DynamicObject parentReference(DynamicObject parent) {
        if (parent == null || parent.getLong("id") == 0L) {
            return null;
        }
        long parentId = parent.getLong("id");
        DynamicObject stored = PositionQueryRepository.getInstance().queryDataById(parentId);
        return positionReference(parentId, stored != null ? stored : parent);
    }

    private static DynamicObject positionReference(long boid, DynamicObject position) {
        DynamicObject reference = PositionUtils.reference("hbpm_positionhr", boid);
        reference.set("number", position.getString("number"));
        reference.set("name", position.get("name"));
        reference.set("datastatus", position.getString("datastatus"));
        return reference;
    }
}
