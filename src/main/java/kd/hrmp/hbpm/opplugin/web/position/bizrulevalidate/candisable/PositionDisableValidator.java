/*
 * Blocks the disable operation on enabled positions that still have sub-positions outside the
 * batch, or sub-positions that fail the same check. validate collects the ids of entities whose
 * enable is "1". validateSub fills a success list and a failure list with the same bottom-up
 * rounds as PositionDisableSubValidator, and check turns each failure into a fatal error. Unlike
 * that class, positions are keyed by id rather than boid, entities with earlier validation errors
 * are not excluded, and nothing runs for operate keys other than "disable".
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
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;

/**
 * 禁用校验：岗位存在已启用的下级岗位时不允许禁用
 */
public class PositionDisableValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("enable");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = getDataEntities();
        String operateKey = getOperateKey();
        // Any other operate key leaves the batch without errors from this validator.
        if ("disable".equals(operateKey)) {
            // Entities with any other enable value are not passed on, so they cannot count as
            // disabled sub-positions. A parent whose child is such an entity fails the containsAll
            // check.
            List<Long> enablePositonId = Arrays.stream(datas)
                .filter(dyn -> HRStringUtils.equals("1", dyn.getDataEntity().getString("enable")))
                .map(dyn -> dyn.getDataEntity().getLong("id"))
                .collect(Collectors.toList());
            // 可以禁用的岗位
            List<Long> successPosId = new ArrayList<>();
            // 不能禁用的岗位
            List<Long> failPosId = new ArrayList<>();
            // 校验下级岗位
            validateSub(enablePositonId, successPosId, failPosId);
            // successPosId is filled by validateSub but is not read after this call; only
            // failPosId drives the errors.
            check(datas, failPosId);
        }
    }

    private void check(ExtendedDataEntity[] datas, List<Long> failPosId) {
        for (ExtendedDataEntity data : datas) {
            Long id = data.getDataEntity().getLong("id");
            if (failPosId.contains(id)) {
                this.addFatalErrorMessage(data, ResManager.loadKDString("禁用失败，岗位有已启用的下级岗位。",
                    "PositionDisableValidator_2", "hrmp-hbpm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Fills the two caller-owned lists in place. Example: idList [P, Q], with Q under P and a
     * child R of Q outside the list. If P is visited first, it waits on [Q]; Q then fails because
     * R is missing, and in round one P sees Q failed and fails too. If Q is visited first, P fails
     * directly in the first pass.
     */
    private void validateSub(List<Long> idList, List<Long> successPosId, List<Long> failPosId) {
        DynamicObject[] subPositions = PositionQueryRepository.getInstance().querySubPositions(idList);
        // 排除未来版本的下级岗位数据
        DynamicObject[] subPositionExcludeFuture = Arrays.stream(subPositions)
            .filter(dyn -> !HRStringUtils.equals(HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), dyn.getString("datastatus")))
            .toArray(DynamicObject[]::new);
        // 下级岗位组
        Map<Long, List<Long>> idSubPosMap = groupSubPositionMap(subPositionExcludeFuture);
        // 需要判断下级岗位禁用结果的岗位 - k 等待执行岗位， v 下级岗位
        Map<Long, List<Long>> waitIdMap = Maps.newHashMap();
        for (Long id : idList) {
            List<Long> subIds = idSubPosMap.get(id);
            if (subIds == null) {
                // 无下级岗位，可直接禁用
                successPosId.add(id);
                continue;
            }
            // Every returned child must also be in idList; otherwise the parent fails without
            // waiting.
            if (idList.containsAll(subIds)) {
                filterWaitEnablePos(id, subIds, successPosId, failPosId, waitIdMap);
            } else {
                // 存在未加入的下级岗位，直接不能禁用
                failPosId.add(id);
            }
        }
        if (!ObjectUtils.isEmpty(waitIdMap)) {
            // 保证判断到最根层级的岗位，处理下级岗位问题
            for (int count = 0; count < 10 && !ObjectUtils.isEmpty(waitIdMap); count++) {
                Map<Long, List<Long>> copyIdMap = new HashMap<>();
                // Works on a copy because filterWaitEnablePos may put entries back into waitIdMap
                // during the loop.
                waitIdMap.forEach((key, value) -> copyIdMap.put(key, value));
                Iterator<Map.Entry<Long, List<Long>>> iterator = copyIdMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<Long>> next = iterator.next();
                    Long id = next.getKey();
                    if (successPosId.contains(id) || failPosId.contains(id)) {
                        // 结果已确定
                        continue;
                    }
                    List<Long> subIds = next.getValue();
                    // 从待判断 map 中移除
                    waitIdMap.remove(id);
                    filterWaitEnablePos(id, subIds, successPosId, failPosId, waitIdMap);
                }
            }
        }
    }

    /**
     * 保存待处理的岗位id与下级岗位id
     */
    private void filterWaitEnablePos(Long id, List<Long> subIds, List<Long> successPosId, List<Long> failPosId,
        Map<Long, List<Long>> waitIdMap) {
        // A failed child decides the parent at once, before pending children are considered.
        List<Long> failLowPositions = subIds.stream()
            .filter(subId -> failPosId.contains(subId)).collect(Collectors.toList());
        if (!ObjectUtils.isEmpty(failLowPositions)) {
            // 存在下级岗位禁用失败
            failPosId.add(id);
        } else {
            // Stores only the children not yet successful, shrinking the list each round.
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
            // Keys are each returned row's parent.id; values are the ids of its direct children.
            Long parentId = subPosition.getLong("parent.id");
            List<Long> subIdList = subPositionMap.computeIfAbsent(parentId, v -> Lists.newArrayList());
            subIdList.add(subPosition.getLong("id"));
        }
        return subPositionMap;
    }
}
