/*
 * Reads and writes hbpm_positionhr. A position keeps every version as a row with its boid: the row
 * whose id equals the boid is the position itself, the other rows are its versions.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionQueryRepository {

    private static final String ENTITY = "hbpm_positionhr";
    private static final PositionQueryRepository INSTANCE = new PositionQueryRepository();

    public static PositionQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The effecting positions among the given boids.
     */
    public DynamicObject[] queryCurEffectingPosition(List<Long> boids, String selectFields) {
        return positionsOnly(BusinessDataServiceHelper.load(ENTITY, selectFields, new QFilter("boid", "in", boids)
                .and("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus()).toArray()));
    }

    public boolean existPosDataById(long id) {
        return queryDataById(id) != null;
    }

    public DynamicObject[] queryFieldsByIdList(String selectFields, List<Long> ids) {
        // The bounds of the job grade and level ranges are read with the ranges.
        String fields = "id,boid,positiontpl,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel"
                + (HRStringUtils.isEmpty(selectFields) ? "" : "," + selectFields);
        return BusinessDataServiceHelper.load(ENTITY, fields, new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject[] queryPositionByNumbers(Set<String> numbers) {
        return positionsOnly(BusinessDataServiceHelper.load(ENTITY, "id,boid,number,name,adminorg", new QFilter("number", "in", numbers).toArray()));
    }

    /**
     * The to-be-effective rows of the given positions.
     */
    public DynamicObject[] queryPositionFutureVersion(List<Long> boids) {
        return BusinessDataServiceHelper.load(ENTITY, "id,boid,name,bsed", new QFilter("boid", "in", boids)
                .and("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()).toArray());
    }

    /**
     * The enabled positions whose parent is one of the given positions.
     */
    public DynamicObject[] querySubPositions(List<Long> parentIds) {
        return positionsOnly(BusinessDataServiceHelper.load(ENTITY, "id,boid,parent,datastatus", new QFilter("parent.id", "in", parentIds)
                .and("enable", "=", "1").toArray()));
    }

    /**
     * The positions among the given ids, without the version rows.
     */
    public DynamicObject[] queryPositionsByIds(List<Long> ids, String selectFields) {
        return positionsOnly(BusinessDataServiceHelper.load(ENTITY, selectFields, new QFilter("id", "in", ids).toArray()));
    }

    public DynamicObject queryDataById(Long id) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "", new QFilter("id", "=", id).toArray());
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * The to-be-effective rows whose parent is one of the given positions.
     */
    public DynamicObject[] querySubPositionsFutureVersion(Set<Long> parentBoids) {
        return BusinessDataServiceHelper.load(ENTITY, "id,boid,name,parent", new QFilter("parent.id", "in", parentBoids)
                .and("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()).toArray());
    }

    /**
     * The position and all its versions.
     */
    public DynamicObject[] queryAllHisData(Long boid) {
        return BusinessDataServiceHelper.load(ENTITY, "", new QFilter("boid", "=", boid).toArray());
    }

    public void saveData(DynamicObject[] positions) {
        SaveServiceHelper.save(positions);
    }

    static DynamicObject[] positionsOnly(DynamicObject[] rows) {
        return Arrays.stream(rows).filter(PositionQueryRepository::isPosition).toArray(DynamicObject[]::new);
    }

    /**
     * Whether the row is a position itself rather than one of its versions.
     */
    static boolean isPosition(DynamicObject row) {
        return row.getLong("id") == row.getLong("boid");
    }
}
