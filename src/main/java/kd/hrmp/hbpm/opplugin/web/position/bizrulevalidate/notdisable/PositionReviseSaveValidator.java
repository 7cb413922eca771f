/*
 * For each position, loads the stored record with the same id through PositionQueryRepository and
 * asks the helper whether the incoming bsled differs from the stored one. Any message becomes a
 * fatal error on that entity. bsled is added to the loaded fields so the incoming value is
 * available.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionReviseSaveValidator extends AbstractHRBizRuleBaseValidator {
    private PositionValidatorServiceHelper positionValidatorServiceHelper;

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bsled");
        return fields;
    }

    @Override
    public void validate() {
        positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject positionBill = extendedDataEntity.getDataEntity();
            // The entity's own id is used to fetch the stored record whose bsled is the baseline.
            Long positionHisId = positionBill.getLong("id");
            // Issues one repository query per entity.
            DynamicObject his = PositionQueryRepository.getInstance().queryDataById(positionHisId);
            String msg = positionValidatorServiceHelper.validateBsledChanged(positionBill.getDate("bsled"), his.getDate("bsled"));
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(extendedDataEntity, msg);
            }
        }
    }
}
