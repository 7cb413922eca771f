/*
 * Blocks the revoke of a newly added future position while pending sub-positions still hang under
 * it and are not revoked in the same batch. The set of newly added boids is cached in the validate
 * context under "newAddBoidList". PositionFutureRevokeTargetposValidator uses the same key, so
 * whichever of the two runs first does the log query. The future sub-positions of those boids are
 * grouped by parent. Any child outside the batch fails its parent with a message listing the
 * children's names.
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
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;

public class PositionFutureRevokeSubPositionValidator extends AbstractHRBizRuleBaseValidator {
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
        // Collectors.toMap without a merge function throws IllegalStateException when two entities
        // share a boid. The batch must therefore hold at most one version per boid.
        Map<Long, ExtendedDataEntity> dataMap = Arrays.stream(dataEntities)
                .collect(Collectors.toMap(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("boid"), extendedDataEntity -> extendedDataEntity));
        Set<Long> allRevokePostionBoidSet
                = dataMap.keySet();
        // A cached set found here skips the log query, so both revoke validators in one run use
        // the same set.
        Set<Long> newAddBoidList =
                (Set<Long>) getBizValidateContext().getValue("newAddBoidList");
        if (newAddBoidList == null) {
            DynamicObject[] logArray = PositionFutureLogEntryRepository.getInstance()
                    .queryNewAddPostionByAfterVersionId(allRevokePostionBoidSet);
            // When the batch has no newly added positions, nothing is cached and the validator
            // returns without errors.
            if (logArray == null || logArray.length == 0) {
                return;
            }
            newAddBoidList = Arrays.stream(logArray)
                    .map(log -> log.getLong("bo.id")).collect(Collectors.toSet());
            getBizValidateContext().put("newAddBoidList", newAddBoidList);
        }

        DynamicObject[] subPositionArray =
                PositionQueryRepository.getInstance().querySubPositionsFutureVersion(newAddBoidList);
        // The keys are parent boids, so each group holds the pending children of one newly added
        // position.
        Map<Long, List<DynamicObject>> subPositionMap =
                Arrays.stream(subPositionArray).collect(Collectors.groupingBy(dy ->
                        dy.getLong("parent.id")));
        subPositionMap.forEach((parentId, subPositionList) -> {
            Map<Long, DynamicObject> subPositionFutureMap =
                    subPositionList.stream()
                            .collect(Collectors.toMap(dynamicObject ->
                                    dynamicObject.getLong("boid"), dynamicObject -> dynamicObject, (oldV, newV) -> newV));
            Set<Long> subPositionBoidSet = subPositionFutureMap.keySet();
            List<String> positionNameList = new ArrayList<>();
            // Example: parent P has children S1 and S2, and the batch revokes P and S1. S2 is left
            // over, so P gets one error naming S2.
            if (!allRevokePostionBoidSet.containsAll(subPositionBoidSet)) {
                // Removing from the keySet view also removes those entries from
                // subPositionFutureMap. The names are then read only for the children that remain.
                subPositionBoidSet.removeAll(allRevokePostionBoidSet);
                subPositionBoidSet.forEach(boid -> {
                    DynamicObject dynamicObject = subPositionFutureMap.get(boid);
                    positionNameList.add("“" + dynamicObject.getString("name") + "”");
                });
                addFatalErrorMessage(dataMap.get(parentId), ResManager.loadKDString("“%1$s”存在待生效的下级岗位%2$s，数据撤销失败。",
                        "PositionFutureRevokeValidator_0", "hrmp-hbpm-opplugin",
                        dataMap.get(parentId).getDataEntity().getLocaleString("name").getLocaleValue(),
                        positionNameList.stream().collect(Collectors.joining("、"))));
            }
        });
    }
}
