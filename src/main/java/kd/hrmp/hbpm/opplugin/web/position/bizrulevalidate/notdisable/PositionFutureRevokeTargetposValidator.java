/*
 * Blocks the revoke of a newly added future position while it is still the collaborating position
 * of other positions that are not revoked in the same batch. The newly added boids come from the
 * shared "newAddBoidList" context value, or from the future-log query when it is absent. Future
 * reporting relations of those boids are grouped by their parent, the collaborating position. Each
 * owning position, role.id, outside the batch is named in a fatal error on that collaborating
 * position.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionFutureLogEntryRepository;
import kd.hrmp.hbpm.business.domain.position.service.repository.ReportingrelationQueryRepository;

public class PositionFutureRevokeTargetposValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("number");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        Map<Long, ExtendedDataEntity> dataMap = Arrays.stream(dataEntities)
                .collect(Collectors.toMap(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("boid"), extendedDataEntity -> extendedDataEntity));
        Set<Long> allRevokePostionBoidSet
                = dataMap.keySet();
        // This uses the same context key as PositionFutureRevokeSubPositionValidator, so the log
        // query runs at most once per validation context.
        Set<Long> newAddBoidList =
                (Set<Long>) getBizValidateContext().getValue("newAddBoidList");
        if (newAddBoidList == null) {
            DynamicObject[] logArray = PositionFutureLogEntryRepository.getInstance()
                    .queryNewAddPostionByAfterVersionId(allRevokePostionBoidSet);
            // No newly added positions means no relations to check, so the method returns with no
            // errors.
            if (logArray == null || logArray.length == 0) {
                return;
            }
            newAddBoidList = Arrays.stream(logArray)
                    .map(log -> log.getLong("bo.id")).collect(Collectors.toSet());
            getBizValidateContext().put("newAddBoidList", newAddBoidList);
        }
        DynamicObject[] reportRelationArray =
                ReportingrelationQueryRepository.getInstance().queryFutureReportRelation(newAddBoidList);
        // Grouping by parent.id collects, for each collaborating position, the relations that
        // point to it.
        Map<Long, List<DynamicObject>> reportRelationMap =
                Arrays.stream(reportRelationArray).collect(Collectors.groupingBy(dy ->
                        dy.getLong("parent.id")));
        reportRelationMap.forEach((targetposId, reportRelationList) -> {
            Map<Long, DynamicObject> roleRelationMap =
                    reportRelationList.stream()
                            .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("role.id"), dynamicObject -> dynamicObject, (oldV, newV) -> newV));
            Set<Long> positionBoidSet = roleRelationMap.keySet();
            List<String> positionNameList = new ArrayList<>();
            // Example: T is the collaborator of positions R1 and R2, and the batch revokes T and
            // R1. R2 remains, so T gets one error naming R2, taken from role.name.
            if (!allRevokePostionBoidSet.containsAll(positionBoidSet)) {
                // Removing through the keySet view also drops those entries from roleRelationMap, so the name
                // lookup below sees only owners that are not being revoked.
                positionBoidSet.removeAll(allRevokePostionBoidSet);
                positionBoidSet.forEach(boid -> {
                    DynamicObject dynamicObject = roleRelationMap.get(boid);
                    positionNameList.add("“" + dynamicObject.getString("role.name") + "”");
                });
                addFatalErrorMessage(dataMap.get(targetposId), ResManager.loadKDString("“%1$s”作为岗位%2$s的协作岗位，数据撤销失败。",
                        "PositionFutureRevokeTargetposValidator_0", "hrmp-hbpm-opplugin",
                        dataMap.get(targetposId).getDataEntity().getLocaleString("name").getLocaleValue(),
                        positionNameList.stream().collect(Collectors.joining("、"))));
            }
        });
    }
}
