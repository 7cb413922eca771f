/*
 * Runs two checks on each modified future position version. The first is a future data-status
 * check delegated to PositionValidatorServiceHelper. The second, run only when the stored version
 * of the same boid is effecting, compares the edited bsed with that stored version's bsed.
 * Each non-empty helper message becomes a fatal error.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionFutureModifyValidator extends AbstractHRBizRuleBaseValidator {
    private PositionValidatorServiceHelper positionValidatorServiceHelper;

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("number");
        fields.add("bsed");
        fields.add("datastatus");
        return fields;
    }

    @Override
    public void validate() {
        // A new helper is created on every validate call and used for the whole batch.
        positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            validateFutureModify(extendedDataEntity);
        }
    }

    private void validateFutureModify(ExtendedDataEntity extendedDataEntity) {
        DynamicObject position = extendedDataEntity.getDataEntity();
        // 正式岗位
        DynamicObject effectingVersion =
                PositionQueryRepository.getInstance().queryDataById(position.getLong("boid"));
        // The helper returns a message on failure and an empty value when the check passes, so
        // only non-empty messages are reported.
        String msg = positionValidatorServiceHelper.validateDataStatusFuture(position);
        if (StringUtils.isNotEmpty(msg)) {
            addFatalErrorMessage(extendedDataEntity, msg);
        }
        Date bsed = position.getDate("bsed");
        // The bsed comparison runs only when the stored version is effecting; any other status
        // skips it.
        if (HRStringUtils.equals(effectingVersion.getString("datastatus"), HisModelDataStatusEnum.EFFECTING.getStatus())) {
            Date effectingVersionBsed = effectingVersion.getDate("bsed");
            msg = positionValidatorServiceHelper.validateBsedLessEffectingVersionBsed(bsed, effectingVersionBsed);
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
