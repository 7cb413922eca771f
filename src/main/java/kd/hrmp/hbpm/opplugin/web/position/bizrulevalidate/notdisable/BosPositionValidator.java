/*
 * Checks each position bill against the platform position service, and records which new bills
 * match a platform position that has no local counterpart. A bill can have a boid that points to a
 * current effective position and a bsed on a day before that position's bsed. For such a bill, the
 * request is built from the current record instead of the bill. Results are matched to bills by
 * index. The errorIds and unitPositionMap option variables are written as JSON for later steps of
 * the same operation. When platform sync is disabled, nothing is checked or written.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.ext.BosPositionValidateReq;
import kd.hr.hbp.common.ext.BosPositionValidateResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hbpm.business.domain.position.service.IBosPositionService;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionBillQueryRepository;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;

/**
 * 平台岗位接口校验
 */
public class BosPositionValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(BosPositionValidator.class);

    /**
     * Every field that validate reads from a bill must be listed here, on top of the parent's set.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("number");
        fields.add("adminorg.id");
        fields.add("bsed");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Returning here leaves the errorIds and unitPositionMap option variables as they were.
        if (dataEntities.length == 0) {
            LOGGER.info("dataEntities is empty");
            return;
        }
        IBosPositionService service = IBosPositionService.getInstance();
        // With sync off, the service is never called and neither option variable is written.
        if (service.isDisableSyncPlatformPosition()) {
            return;
        }

        // Bills keep the order of dataEntities, and the index-based matching of results below
        // relies on that order.
        DynamicObject[] positions = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList()).toArray(new DynamicObject[]{});
        // A new bill has boid 0 and so is left out of the lookup of current effective positions.
        List<Long> curPositionIds = Arrays.stream(positions)
                .map(position -> position.getLong("boid"))
                .filter(boId -> boId != 0L)
                .collect(Collectors.toList());
        // Holds, per boid, the current effective record for bills that edit an earlier period; it
        // stays empty when no bill has a nonzero boid.
        Map<Long, DynamicObject> updateHisCurPositionMap = new HashMap<>(curPositionIds.size());
        if (!CollectionUtils.isEmpty(curPositionIds)) {
            Map<Long, DynamicObject> curPositionMap = new HashMap<>(curPositionIds.size());
            DynamicObject[] curPositions = PositionQueryRepository.getInstance().queryCurEffectingPosition(
                    curPositionIds, String.join(",", "adminorg.id", "boid", "bsed", "name", "number"));
            if (curPositions.length > 0) {
                curPositionMap.putAll(Arrays.stream(curPositions)
                        .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1)));
                Arrays.stream(positions).forEach(position -> {
                    long positionId = position.getLong("boid");
                    DynamicObject curPosition = curPositionMap.get(positionId);
                    if (!HRObjectUtils.isEmpty(curPosition)) {
                        Date bsed = position.getDate("bsed");
                        Date curBsed = curPosition.getDate("bsed");
                        // A bill dated before the current record's bsed is treated as an edit of
                        // history, so its request later takes name, number, org and position from
                        // the current record; any other bill keeps its own values.
                        if (HRDateTimeUtils.dayBefore(bsed, curBsed)) {
                            updateHisCurPositionMap.put(positionId, curPosition);
                        }
                    }
                });
            }
        }


        // One request is built per bill, in the same order as positions, so that results.get(i)
        // below lines up with dataEntities[i].
        List<BosPositionValidateReq> reqs = Arrays.stream(positions).map(position -> {
                    BosPositionValidateReq req = new BosPositionValidateReq();
                    long positionId = position.getLong("boid");
                    req.setPositionId(positionId);
                    ILocaleString positionName = position.getLocaleString("name");
                    String positionNumber = position.getString("number");
                    long positionOrgId = position.getLong("adminorg.id");
                    req.setPosition(position);
                    if (updateHisCurPositionMap.containsKey(positionId)) {
                        DynamicObject curPosition = updateHisCurPositionMap.get(positionId);
                        // 更新历史岗位时，用当前生效岗位的属性调用平台岗位校验接口
                        positionName = curPosition.getLocaleString("name");
                        positionNumber = curPosition.getString("number");
                        positionOrgId = curPosition.getLong("adminorg.id");
                        req.setPosition(curPosition);
                    }
                    req.setPositionOrgId(positionOrgId);
                    req.setPositionNumber(positionNumber);
                    req.setPositionName(positionName);
                    return req;
                }
        ).collect(Collectors.toList());

        // The loop below reads one result per entity by index, so the service must return one
        // result per request, in request order.
        List<BosPositionValidateResult> results = service.bosPositionValidate(reqs);
        // An empty result list ends validation without adding errors or writing either option
        // variable.
        if (results.size() == 0) {
            LOGGER.error("results is empty");
            return;
        }

        List<String> numbers = Arrays.stream(positions).map(position -> position.getString("number"))
                .collect(Collectors.toList());
        // Looks up which bill numbers already exist locally; a new bill whose number is found is
        // not recorded in unitPositionMap.
        DynamicObject[] existPos = PositionBillQueryRepository.getInstance().queryPositionDataByNumbers(numbers);
        // errorIds comes in as a JSON array of longs. When it is absent or empty, it becomes an
        // empty list and is written back as [].
        String errorIdsStr = getOption().containsVariable("errorIds") ? getOption().getVariableValue("errorIds") : "";
        List<Long> errorIdList = null;
        if (!StringUtils.isEmpty(errorIdsStr)) {
            errorIdList = JSON.parseArray(errorIdsStr, Long.class);
        }
        errorIdList = errorIdList == null ? new ArrayList<>() : errorIdList;
        Map<String, Long> numberIdMap = new HashMap<>();
        Set<String> existNumberSet = Arrays.stream(existPos).map(pos -> pos.getString("number")).collect(Collectors.toSet());
        for (int i = 0; i < dataEntities.length; i++) {
            BosPositionValidateResult result = results.get(i);
            ExtendedDataEntity dataEntity = dataEntities[i];
            // A failed result blocks only its own entity, with the service's message as the error
            // text.
            if (!result.getResult()) {
                addFatalErrorMessage(dataEntity, result.getMessage());
            } else {
                DynamicObject position = dataEntity.getDataEntity();
                long positionId = position.getLong("boid");
                long bosPositionId = result.getBosPositionId();
                String number = position.getString("number");
                // Example: a new bill (boid 0) with number X, for which the service returns
                // platform id 5 and no local record has number X, is recorded as X→5. An existing
                // bill, a zero platform id, or a number found locally is skipped.
                if (positionId == 0 && bosPositionId != 0 && !existNumberSet.contains(number)) {
                    // 平台已存在、本地不存在的新岗位，记录编码与平台岗位id
                    numberIdMap.put(number, bosPositionId);
                }
            }
        }

        // errorIds is written back as read, and unitPositionMap is written as a JSON object from
        // number to platform position id; it is {} when no bill qualifies.
        this.getOption().setVariableValue("errorIds", JSONObject.toJSONString(errorIdList));
        this.getOption().setVariableValue("unitPositionMap", JSONObject.toJSONString(numberIdMap));
    }
}
