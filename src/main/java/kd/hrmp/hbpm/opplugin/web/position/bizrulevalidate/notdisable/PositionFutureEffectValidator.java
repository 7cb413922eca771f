/*
 * Checks a batch of pending future position versions before they take effect, and records a
 * parent-first processing order. First it loads the batch's future reporting relations into a map
 * from position boid to its collaborating positions. It then sorts the batch so that parents come
 * before their children. Each position is checked for its effective date, its parent position, its
 * administrative organization and its collaborating positions. The boids that pass go into
 * successBoIdList, so a child can still pass when its pending parent in the same batch passed
 * earlier. The sorted ids are written as JSON to the option variable "sortIds".
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.ReportingrelationQueryRepository;

/**
 * 未来岗位生效校验器
 */
public class PositionFutureEffectValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds the fields that validate and the sort read: boid, parent and parent.id to build the
        // order, adminorg and parent for the status checks, and bsed for the date check.
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("adminorg");
        fields.add("number");
        fields.add("name");
        fields.add("parent");
        fields.add("bsed");
        fields.add("bsled");
        return fields;
    }

    @Override
    public void validate() {
        // One query over all boids in the batch fetches every future reporting relation, so the
        // loop below never queries once per position.
        List<Long> posBoids =
                Arrays.stream(this.dataEntities).map((extendedDataEntity) -> extendedDataEntity.getDataEntity().getLong("boid")).collect(Collectors.toList());
        DynamicObject[] cooperationRelations =
                ReportingrelationQueryRepository.getInstance().queryFutureReportRelationByTime(posBoids);
        // 岗位BOID -> 其未来协作岗位
        Map<Long, List<DynamicObject>> copRelationMap =
                new HashMap<>(cooperationRelations.length);

        // role.id is the position that owns a relation, and parent is its collaborating position.
        // A relation without a parent is skipped, so a position whose relations all lack a parent
        // gets no map entry.
        for (DynamicObject cooperationRelation : cooperationRelations) {
            long role = cooperationRelation.getLong("role.id");
            List<DynamicObject> targetpos =
                    copRelationMap.getOrDefault(role, new ArrayList<>());
            if (cooperationRelation.getDynamicObject("parent") != null) {
                targetpos.add(cooperationRelation.getDynamicObject("parent"));
                copRelationMap.put(role, targetpos);
            }
        }
        // Checking in parent-first order matters for the parent check below: a pending parent in
        // the same batch must already be in successBoIdList when its child is checked.
        List<ExtendedDataEntity> sortDataList = this.sortFromHighToLow(this.dataEntities);
        List<Long> successBoIdList = Lists.newArrayListWithExpectedSize(sortDataList.size());
        // passed stays true only if none of the parent, organization or collaborator checks failed.
        // It is reset at the end of each pass.
        boolean passed = true;
        Date today = new Date();
        for (ExtendedDataEntity dataEntity : sortDataList) {
            DynamicObject pos = dataEntity.getDataEntity();
            DynamicObject parent = pos.getDynamicObject("parent");
            DynamicObject adminorg = pos.getDynamicObject("adminorg");
            Date date = pos.getDate("bsed");
            // Only a bsed strictly later than the current time fails this check. A null bsed
            // passes.
            if (date != null && date.after(today)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("未到生效日期, 不能生效。", "PositionFutureEffectValidator_0", "hrmp-hbpm-formplugin"));
            }
            // Example: pending parent P and its child C are in the same batch. P is sorted first
            // and passes, so its boid is in successBoIdList, and C is not blocked. If P had failed,
            // C gets this error as well.
            if (parent != null && HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(parent.getString("datastatus"))
                    && !successBoIdList.contains(parent.getLong("id"))) {
                passed = false;
                this.addErrorMessage(dataEntity, ResManager.loadKDString("上级岗位“%s”未生效，岗位不能生效。", "PositionFutureEffectValidator_4", "hrmp-hbpm-formplugin", parent.getLocaleString("name").getLocaleValue()));
            }
            // A missing organization and a pending organization are two separate errors; both
            // clear passed.
            if (adminorg == null) {
                passed = false;
                this.addErrorMessage(dataEntity, ResManager.loadKDString("行政组织数据不存在。", "PositionFutureEffectValidator_1", "hrmp-hbpm-formplugin"));
            } else if (HRStringUtils.equals(adminorg.getString("datastatus"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())) {
                passed = false;
                this.addErrorMessage(dataEntity, ResManager.loadKDString("行政组织“%s”未生效，岗位不能生效。", "PositionFutureEffectValidator_2", "hrmp-hbpm-formplugin", adminorg.getLocaleString("name").getLocaleValue()));
            }

            // Every pending collaborating position adds its own error, so one position can get
            // several messages.
            List<DynamicObject> targetpos = copRelationMap.get(pos.getLong("boid"));
            if (!CollectionUtils.isEmpty(targetpos)) {
                for (DynamicObject target : targetpos) {
                    if (HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(target.getString("datastatus"))) {
                        passed = false;
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("协作岗位“%s”未生效，岗位不能生效。", "PositionFutureEffectValidator_3", "hrmp-hbpm-formplugin", target.getLocaleString("name").getLocaleValue()));
                    }
                }
            }
            if (passed) {
                successBoIdList.add(pos.getLong("boid"));
            }
            passed = true;
        }
        // The ids follow the sorted order, not the input order, so the option variable carries the
        // parent-first sequence.
        List<Long> sortIds =
                sortDataList.stream().map((extendedDataEntity) -> extendedDataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        this.getOption().setVariableValue("sortIds", SerializationUtils.toJsonString(sortIds));
    }

    /**
     * 排序，上级岗位在前，下级岗位在后
     *
     * @param dataEntities 批量数据
     * @return 排序后的数据
     */
    private List<ExtendedDataEntity> sortFromHighToLow(ExtendedDataEntity[] dataEntities) {
        // Both maps are keyed by boid. The parent value is later looked up as a key in
        // posIdToDataMap, so only parents that are in the same batch change the order.
        Map<Long, ExtendedDataEntity> posIdToDataMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        Map<Long, Long> posIdToParentMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject pos = extendedDataEntity.getDataEntity();
            posIdToParentMap.put(pos.getLong("boid"), pos.getLong("parent.id"));
            posIdToDataMap.put(pos.getLong("boid"), extendedDataEntity);
        }
        List<ExtendedDataEntity> sortDataList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // The outer loop keeps the input order, except that a parent in the batch is moved in
        // front of its first child.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            long posId = extendedDataEntity.getDataEntity().getLong("boid");
            addDataFromHighToLow(posId, posIdToParentMap, posIdToDataMap, sortDataList);
        }
        return sortDataList;
    }

    /**
     * 递归加入数据，上级岗位在前，下级岗位在后
     *
     * @param posId          当前岗位BOID
     * @param posParentBoIdMap   当前岗位与直接上级岗位关系集合
     * @param posIdToDataMap 岗位与其数据关系集合
     * @param sortDataList   排序后的数据
     */
    private void addDataFromHighToLow(long posId, Map<Long, Long> posParentBoIdMap, Map<Long, ExtendedDataEntity> posIdToDataMap,
                                      List<ExtendedDataEntity> sortDataList) {
        // Example: batch [A, B], where A's parent is B and B has no parent. Visiting A finds B in
        // the batch and not yet placed, so the method recurses into B, places B, then places A,
        // giving [B, A]. Visiting B afterwards adds nothing.
        ExtendedDataEntity data = posIdToDataMap.get(posId);
        Long parent = posParentBoIdMap.get(posId);
        // With no parent, or a parent of 0, the position is appended straight away.
        if (parent != null && parent != 0L) {
            ExtendedDataEntity parentData = posIdToDataMap.get(parent);
            // The method recurses only for a parent that is in the batch and not yet placed. The
            // contains checks keep each entity in the list only once.
            if (parentData != null && !sortDataList.contains(parentData)) {
                addDataFromHighToLow(parent, posParentBoIdMap, posIdToDataMap, sortDataList);
                if (!sortDataList.contains(data)) {
                    sortDataList.add(data);
                }
            } else if (!sortDataList.contains(data)) {
                sortDataList.add(data);
            }
        } else if (!sortDataList.contains(data)) {
            sortDataList.add(data);
        }
    }
}
