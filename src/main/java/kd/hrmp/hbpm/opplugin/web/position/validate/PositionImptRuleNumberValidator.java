/*
 * Gives back the codes of position template rows that have already failed validation in the same
 * run. getFalseExtendedDataEntity reads the error indexes from the shared validate result
 * collection and maps them back onto getDataEntities. validate then passes those entities' data
 * objects to PositionCodeRuleHelper.recycleNumber.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.impl.PositionCodeRuleHelper;

/**
 * 岗位引入模板
 * 引入模板失败时， 编号回收
 */
public class PositionImptRuleNumberValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        //获取失败的岗位模板
        PositionCodeRuleHelper.recycleNumber( getFalseExtendedDataEntity().stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new));
    }

    /**
     * 获取失败的岗位模板
     * @return  List<ExtendedDataEntity>
     */
    private List<ExtendedDataEntity> getFalseExtendedDataEntity() {
        // With no result collection there are no known failures, so an empty list is returned and
        // recycleNumber receives an empty array.
        ValidateResultCollection resultCollection = this.getValidateContext().getValidateResults();
        if (resultCollection == null) {
            return new ArrayList<>();
        }
        Set<Integer> falseSet = getValidateContext().getValidateResults().getErrorDataIndexs();
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if(!CollectionUtils.isEmpty(falseSet)){
            List<ExtendedDataEntity> falseList = new ArrayList<>(falseSet.size());
            // Error indexes are positions in getDataEntities, so index 2 selects the third entity.
            falseSet.forEach(id -> falseList.add(extendedDataEntities[id]));
            return falseList;
        }
        return new ArrayList<>();
    }

}
