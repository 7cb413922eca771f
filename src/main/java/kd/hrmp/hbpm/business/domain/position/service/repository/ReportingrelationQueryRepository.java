/*
 * Reads the collaboration ("teamup") reporting lines between positions: role is the position that
 * owns the line, parent the position it collaborates with.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

public class ReportingrelationQueryRepository {

    private static final String ENTITY = "hbpm_reportingrelation";
    private static final String TEAM_UP = "teamup";
    private static final ReportingrelationQueryRepository INSTANCE = new ReportingrelationQueryRepository();

    public static ReportingrelationQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The lines the given positions own that have not expired, current and to come.
     */
    public DynamicObject[] queryFutureReportRelationByTime(List<Long> roleBoids) {
        return BusinessDataServiceHelper.load(ENTITY, "id,role,parent,parent.datastatus,datastatus", new QFilter("role.id", "in", roleBoids)
                .and("reltype", "=", TEAM_UP).and("datastatus", "!=", HisModelDataStatusEnum.EXPIRED.getStatus()).toArray());
    }

    /**
     * The to-be-effective lines that point at the given positions.
     */
    public DynamicObject[] queryFutureReportRelation(Set<Long> parentBoids) {
        return BusinessDataServiceHelper.load(ENTITY, "id,role,parent,datastatus", new QFilter("parent.id", "in", parentBoids)
                .and("reltype", "=", TEAM_UP).and("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()).toArray());
    }
}
