/*
 * For each position in a revise save, reloads the stored record by its id and lets
 * PositionValidatorServiceHelper judge its enable status. Any non-empty message returned becomes a
 * fatal error on that entity.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 *  岗位变更保存校验数据的状态
 */
public class PositionReviseSaveEnableStatusValidator extends AbstractHRBizRuleBaseValidator {

    private PositionValidatorServiceHelper positionValidatorServiceHelper;

    @Override
    public void validate() {
        // A new helper is created on every validate call, so no helper state carries over between
        // runs.
        positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            //获取历史
            DynamicObject positionBill = extendedDataEntity.getDataEntity();
            Long positionHisId = positionBill.getLong("id");
            // Issues one query per entity; the status is judged from the stored record, not from
            // the submitted data.
            DynamicObject his = PositionQueryRepository.getInstance().queryDataById(positionHisId);
            //状态
            String msg = positionValidatorServiceHelper.validateDataEnable(his);
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
