/*
 * Runs validateAdminOrgEnable on each position's adminorg and reports a non-empty result as a
 * fatal error. Positions whose enable is "0" are skipped, so only records not marked disabled need
 * an enabled organization.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionAdminorgEffectiveValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("adminorg");
		fields.add("enable");
		return fields;
	}

	@Override
	public void validate() {
		PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();
		Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
			DynamicObject position = extendedDataEntity.getDataEntity();
			// The string compare treats a null enable as not "0", so such an entity is still
			// checked.
			if ("0".equals(position.getString("enable"))) {
				return;
			}
			String msg = positionValidatorServiceHelper.validateAdminOrgEnable(position.getDynamicObject("adminorg"));
			if (StringUtils.isNotEmpty(msg)) {
				addFatalErrorMessage(extendedDataEntity, msg);
			}
		});

	}

}
