/*
 * Blocks disabling a position while it still has sub-positions that are not being disabled in the
 * same batch. validate gathers the batch's position boids. getContainsSubPositionIds loads their
 * sub-positions, groups them by parent and sorts each id into a success list or a failure list.
 * validate then raises a fatal error on every entity whose boid is in the failure list. A parent
 * succeeds only after all its sub-positions have succeeded, so undecided parents wait in a map and
 * are re-examined over up to ten rounds, letting results climb from the lowest level toward the
 * root.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * 禁用校验：岗位存在已启用的下级岗位时不允许禁用
 */
public class PositionDisableSubValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        // boid and enable are the fields getEnablePositionIds and validate read to choose and
        // match positions.
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("enable");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (PositionUtils.isArrayEmpty(dataEntities)) {
            return;
        }
        // Entities already failed by earlier validators are left out of this list. A parent whose
        // sub-position is one of them therefore fails the containsAll check.
        List<Long> enablePositionIds = getEnablePositionIds();

        //下级岗位
        List<Long> containsSubPositionIds = getContainsSubPositionIds(enablePositionIds);
        for (ExtendedDataEntity data : dataEntities) {
            // Matching uses boid, the same key getEnablePositionIds collected, not the entity id.
            if (containsSubPositionIds.contains(data.getDataEntity().getLong("boid"))) {
                this.addFatalErrorMessage(data, ResManager.loadKDString("禁用失败，岗位有已启用的下级岗位。",
                        "PositionDisableValidator_2", "hrmp-hbpm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Returns the ids that cannot be disabled; empty input returns an empty list without querying.
     * Example: batch [A, B, C] with B under A and C under B. In the first pass C has no subs and
     * succeeds, A waits on [B] and B waits on [C]. In round one B sees C succeeded and succeeds;
     * A, if visited before B, is put back waiting on [B]. In round two A succeeds, and the failure
     * list stays empty.
     */
    private List<Long> getContainsSubPositionIds(List<Long> enablePositionIds) {
        List<Long> containsSubPositionIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(enablePositionIds)) {
            return containsSubPositionIds;
        }
        // 可以禁用的岗位
        List<Long> successPosId = new ArrayList<>();
        // 查询下级岗位
        DynamicObject[] subPositions = PositionQueryRepository.getInstance().querySubPositions(enablePositionIds);
        // 排除未来版本的下级岗位数据
        DynamicObject[] subPositionExcludeFuture = Arrays.stream(subPositions)
            .filter(dyn -> !HRStringUtils.equals(HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), dyn.getString("datastatus")))
            .toArray(DynamicObject[]::new);
        // 下级岗位组
        Map<Long, List<Long>> subPositionMap = groupSubPositionMap(subPositionExcludeFuture);
        // 需要判断下级岗位禁用结果的岗位 - k 等待执行岗位， v 下级岗位
        Map<Long, List<Long>> waitIdMap = Maps.newHashMap();
        for (Long id : enablePositionIds) {
            List<Long> subIds = subPositionMap.get(id);
            if (subIds == null) {
                // 无下级岗位，可直接禁用
                successPosId.add(id);
                continue;
            }
            // containsAll requires every sub-position returned by the query to be in the batch. A
            // single sub outside the batch fails the parent at once.
            if (enablePositionIds.containsAll(subIds)) {
                filterWaitEnablePos(id, subIds, successPosId, containsSubPositionIds, waitIdMap);
            } else {
                // 存在未加入的下级岗位，直接不能禁用
                containsSubPositionIds.add(id);
            }
        }
        if (!ObjectUtils.isEmpty(waitIdMap)) {
            // 保证判断到最根层级的岗位，处理下级岗位问题
            for (int count = 0; count < 10 && !ObjectUtils.isEmpty(waitIdMap); count++) {
                Map<Long, List<Long>> copyIdMap = new HashMap<>();
                // Iterating a copy lets the loop remove keys from waitIdMap, and lets
                // filterWaitEnablePos re-add them, without a ConcurrentModificationException.
                waitIdMap.forEach((key, value) -> copyIdMap.put(key, value));
                Iterator<Map.Entry<Long, List<Long>>> iterator = copyIdMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<Long>> next = iterator.next();
                    Long id = next.getKey();
                    if (successPosId.contains(id) || containsSubPositionIds.contains(id)) {
                        // 结果已确定
                        continue;
                    }
                    List<Long> subIds = next.getValue();
                    // 从待判断 map 中移除
                    waitIdMap.remove(id);
                    filterWaitEnablePos(id, subIds, successPosId, containsSubPositionIds, waitIdMap);
                }
            }
        }
        return containsSubPositionIds;
    }

    /**
     * 保存待处理的岗位id与下级岗位id
     */
    private void filterWaitEnablePos(Long id, List<Long> subIds, List<Long> successPosId, List<Long> failPosId,
        Map<Long, List<Long>> waitIdMap) {
        // Failed children are checked first: one failed child fails the parent even if other
        // children are still pending.
        List<Long> failLowPositions = subIds.stream()
            .filter(subId -> failPosId.contains(subId)).collect(Collectors.toList());
        if (!ObjectUtils.isEmpty(failLowPositions)) {
            // 存在下级岗位禁用失败
            failPosId.add(id);
        } else {
            // Only children not yet successful are kept, so each later round checks a shrinking
            // list.
            List<Long> waitLowPositions = subIds.stream()
                .filter(subId -> !successPosId.contains(subId)).collect(Collectors.toList());
            if (!ObjectUtils.isEmpty(waitLowPositions)) {
                // 需加入等待处理的岗位group
                waitIdMap.put(id, waitLowPositions);
            } else {
                successPosId.add(id);
            }
        }
    }

    private Map<Long, List<Long>> groupSubPositionMap(DynamicObject[] subPositions) {
        Map<Long, List<Long>> subPositionMap = Maps.newHashMap();
        for (DynamicObject subPosition : subPositions) {
            // Rows are grouped under parent.id, so each key holds only direct children. A parent
            // with no returned children has no key, and the caller treats it as free to disable.
            Long parentId = subPosition.getLong("parent.id");
            List<Long> subIdList = subPositionMap.computeIfAbsent(parentId, value -> Lists.newArrayList());
            subIdList.add(subPosition.getLong("id"));
        }
        return subPositionMap;
    }

    private List<Long> getEnablePositionIds() {
        ValidateResultCollection validateResults = getValidateContext().getValidateResults();
        Set<Integer> errorDataIndex = null;
        if (validateResults != null) {
            errorDataIndex = validateResults.getErrorDataIndexs();
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<Long> positionIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (int i = 0; i < dataEntities.length; i++) {
            if (errorDataIndex == null || !errorDataIndex.contains(i)) {
                // Only entities whose enable is the string "0" are collected; all others are never
                // checked and never get this error.
                if ("0".equals(dataEntities[i].getDataEntity().getString("enable"))) {
                    positionIds.add(dataEntities[i].getDataEntity().getLong("boid"));
                }
            }
        }
        return positionIds;
    }
}
