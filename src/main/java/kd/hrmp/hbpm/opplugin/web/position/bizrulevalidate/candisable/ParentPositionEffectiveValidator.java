/*
 * Delegates the parent position check to validateParentPositionEnable, passing the parent
 * reference and the position's name. Any non-empty message becomes a fatal error on that entity.
 * One helper instance serves the whole batch, and preparePropertys requests parent and name
 * because both are read here.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class ParentPositionEffectiveValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("parent");
		fields.add("name");
		return fields;
	}

	@Override
	public void validate() {
		PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();
		Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
			DynamicObject positionBill = extendedDataEntity.getDataEntity();
			DynamicObject parentPosition = positionBill.getDynamicObject("parent");

			// parentPosition is passed as returned by getDynamicObject, with no null check in this
			// method.
			String msg = positionValidatorServiceHelper.validateParentPositionEnable(parentPosition,
					positionBill.getString("name"));
			if (StringUtils.isNotEmpty(msg)) {
				addFatalErrorMessage(extendedDataEntity, msg);
			}

		});
	}

}
