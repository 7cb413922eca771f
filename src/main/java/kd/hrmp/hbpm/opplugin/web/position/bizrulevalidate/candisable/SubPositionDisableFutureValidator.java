/*
 * Stops disabling an enabled position when one of its direct sub-positions has a future version.
 * validate collects the ids of entities whose enable is "1" and loads their sub-positions.
 * checkExistFutureVersion then loads the future versions of all those sub-positions in one query
 * and groups them by boid. For each parent it adds one fatal error per matching sub-position,
 * citing the parent's name and the future version's bsed date.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;

/**
 * 禁用校验：存在未来版本生效的下级岗位时，不允许禁用上级岗位。
 */
public class SubPositionDisableFutureValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("enable");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = getDataEntities();
        // Unlike PositionDisableValidator, this runs for any operate key and does not filter the
        // sub-positions by datastatus.
        List<Long> enablePositonId = Arrays.stream(datas)
            .filter(dyn -> HRStringUtils.equals("1", dyn.getDataEntity().getString("enable")))
            .map(dyn -> dyn.getDataEntity().getLong("id"))
            .collect(Collectors.toList());
        // 查询下级全部岗位
        DynamicObject[] subPositionDyns = PositionQueryRepository.getInstance().querySubPositions(enablePositonId);
        // 给出错误提示
        checkExistFutureVersion(datas, subPositionDyns, enablePositonId);
    }

    private void checkExistFutureVersion(ExtendedDataEntity[] datas, DynamicObject[] subPositionDyns, List<Long> enablePositonId) {
        // All sub-position ids go into a single future-version query rather than one query per
        // parent.
        List<Long> allSubIds = Arrays.stream(subPositionDyns).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        DynamicObject[] subFutureVersions = PositionQueryRepository.getInstance().queryPositionFutureVersion(allSubIds);
        // With no future versions nothing is reported, and the grouping is skipped.
        if (subFutureVersions == null || subFutureVersions.length == 0) {
            return;
        }
        // groupingBy keeps the query's order within each group, so get(0) below is the first
        // version the query returned for that key.
        Map<Long, List<DynamicObject>> futureMap = Arrays.stream(subFutureVersions).collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
        Map<Long, List<Long>> idSubPosMap = groupSubPositionMap(subPositionDyns);
        for (ExtendedDataEntity data : datas) {
            Long id = data.getDataEntity().getLong("id");
            if (enablePositonId.contains(id)) {
                List<Long> subList = idSubPosMap.get(id);
                // 无下级岗位的岗位无需校验
                if (subList == null) {
                    continue;
                }
                // A parent with several matching sub-positions gets one message per sub-position.
                // Example: parent P with children S1 and S2 that both have future versions gets
                // two fatal errors, each showing that child's date as yyyy-MM-dd.
                subList.forEach(subBoid -> {
                    if (futureMap.containsKey(subBoid)) {
                        this.addFatalErrorMessage(data, ResManager.loadKDString("%1$s：存在未来%2$s生效的下级岗位，不允许禁用。", "PositionDisableFutureValidator_2", "hrmp-hbpm-formplugin",
                            new Object[] {data.getDataEntity().getLocaleString("name"), HRDateTimeUtils.format(futureMap.get(subBoid).get(0).getDate("bsed"), "yyyy-MM-dd")}));
                    }
                });
            }
        }
    }

    /**
     * Groups rows by parent.id, so each parent maps only to its direct children.
     */
    private Map<Long, List<Long>> groupSubPositionMap(DynamicObject[] subPositions) {
        Map<Long, List<Long>> subPositionMap = Maps.newHashMap();
        for (DynamicObject subPosition : subPositions) {
            Long parentId = subPosition.getLong("parent.id");
            List<Long> subIdList = subPositionMap.computeIfAbsent(parentId, va -> Lists.newArrayList());
            subIdList.add(subPosition.getLong("id"));
        }
        return subPositionMap;
    }
}
