/*
 * Spreads errors from positions to their subordinates within one batch. It collects entities that
 * earlier validators already failed, from the context's error indexes, together with the ids
 * passed in the "errorIds" option as a JSON array. Those ids get a "parent does not exist" error.
 * A tree is then built from parent.id links among the batch's own entities. setErrorByParent is
 * called on every failing node with one shared set, and each node whose error flag ends up set
 * receives a message naming its parent's number. It must run after the other validators, or there
 * are no earlier errors to find.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.models.PositionNodeEntity;

/**
 * 下级校验，错误向下传播
 */
public class PositionSubValidator extends AbstractHRBizRuleBaseValidator {
    /**
     * Raw option text; an empty string when the option is absent.
     */
    private String errorIdsStr;
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("parent");
        return fields;
    }

    /**
     * 从ExtendedDataEntity中获取校验失败的ExtendedDataEntity
     *
     * @return 校验失败的ExtendedDataEntity
     */
    private List<ExtendedDataEntity> getFalseExtendedDataEntity() {
        ValidateResultCollection resultCollection = getValidateContext().getValidateResults();
        // No result collection means no earlier validator failed, so only the option ids can
        // trigger propagation.
        if (resultCollection == null){
            return new ArrayList<>();
        }
        Set<Integer> falseSet = getValidateContext().getValidateResults().getErrorDataIndexs();
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (!CollectionUtils.isEmpty(falseSet)) {
            List<ExtendedDataEntity> falseList = new ArrayList<>(falseSet.size());
            // Error indexes are positions in the getDataEntities array, mapped back to their
            // entities.
            falseSet.forEach(id -> falseList.add(extendedDataEntities[id]));
            return falseList;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void validate() {
        errorIdsStr = getOption().containsVariable("errorIds") ? getOption().getVariableValue("errorIds") : "";
        List<ExtendedDataEntity> falseList = getFalseExtendedDataEntity();
        // Parsing empty text can give null, which is replaced by an empty list below.
        List<Long> errorIdList = JSON.parseArray(errorIdsStr,Long.class);
        // Nothing failed before and no ids were passed, so no propagation is needed.
        if(CollectionUtils.isEmpty(falseList)&&CollectionUtils.isEmpty(errorIdList)){
            return;
        }
        errorIdList = errorIdList == null ? new ArrayList<>() : errorIdList;

        //errorIdList 前置校验不通过的Id；
        //falseList 之前校验不通过的；
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Map<Long, PositionNodeEntity> nodeMap = new HashMap<>(dataEntities.length);
        String message = ResManager.loadKDString("上级岗位不存在。", "PositionSubValidator_0",
                "hrmp-hbpm-opplugin", new Object[0]);
        for (ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dy = dataEntity.getDataEntity();
            Long positionId = dy.getLong("id");
            // Each id listed in the option is given the missing-parent error here, before
            // propagation.
            if(errorIdList.contains(positionId)){
                addErrorMessage(dataEntity,message);
            }
            // Keyed by position id; an entity with the same id as an earlier one replaces it in
            // the map.
            nodeMap.put(positionId,new PositionNodeEntity(positionId,dy.getLong("parent.id"),dataEntity));
        }
        // 构建树形结构
        nodeMap.values().forEach(node -> {
            Long parentId = node.getParentId();
            // A parent outside this batch has no node, so the link is dropped and propagation
            // stays inside the batch.
            PositionNodeEntity positionNodeEntity = nodeMap.get(parentId);
            if(positionNodeEntity != null){
                positionNodeEntity.getSubNodeList().add(node);
            }
        });
        // 设置异常标记
        Set<Long> visited = new HashSet<>(dataEntities.length);
        falseList.forEach(extend -> {
            nodeMap.get(extend.getDataEntity().getLong("id")).setErrorByParent(visited);
        });
        errorIdList.forEach(id -> nodeMap.get(id).setErrorByParent(visited));
        String errorMessage = ResManager.loadKDString("上级岗位“%s”有错误信息，请检查。", "PositionSubValidator_1",
                "hrmp-hbpm-opplugin", new Object[0]);
        // The message uses Locale.ROOT formatting and names the flagged entity's parent number,
        // not its own.
        nodeMap.values().stream().filter(PositionNodeEntity::isErrorFlag).forEach(entity ->
                addErrorMessage(entity.getExtendedDataEntity(), String.format(Locale.ROOT,errorMessage, entity.getExtendedDataEntity().getDataEntity().getString("parent.number"))));
    }

}
