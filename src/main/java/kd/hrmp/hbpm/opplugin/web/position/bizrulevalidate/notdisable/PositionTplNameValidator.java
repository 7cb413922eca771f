/*
 * Runs PositionTplUtil.checkNameValue on each position template and records any returned message
 * as a non-fatal error with addErrorMessage. name and number are added to the loaded fields for
 * that check.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.common.util.PositionTplUtil;

/**
 *  岗位模板名称校验
 */
public class PositionTplNameValidator extends AbstractHRBizRuleBaseValidator {
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("name");
		fields.add("number");
		return fields;
	}

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
		// A null or empty batch returns at once.
		if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
			return;
		}
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			String msgCheckName = PositionTplUtil.checkNameValue(data);
			if (!HRStringUtils.isEmpty(msgCheckName)) {
				addErrorMessage(dataEntity, msgCheckName);
			}
		}
	}
}
