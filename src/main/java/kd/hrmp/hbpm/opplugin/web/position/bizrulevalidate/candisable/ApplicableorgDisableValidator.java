/*
 * Rejects a record when any organization in its applicableorgentity entries is not enabled, adding
 * one error per such organization that names it.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * 适用组织校验
 *
 */
public class ApplicableorgDisableValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("applicableorgentity");
		return fields;
	}

	@Override
	public void validate() {

		ExtendedDataEntity[] datas = getDataEntities();
		if (PositionUtils.isArrayEmpty(datas)) {
			return;
		}

		Arrays.stream(getDataEntities()).forEach(dataEntity -> {
			DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("applicableorgentity");
			// A null or empty collection passes unchecked; return here ends only this lambda call,
			// so the stream moves on to the next entity.
			if(Objects.isNull(entries) || entries.isEmpty()){
				return;
			}
			entries.forEach(dy->{
				// Comparing with "1" this way means a null or any other enable value counts as not
				// enabled.
				if(!"1".equals(dy.getString("applicableorg.enable"))){
					String message = MessageFormat.format(ResManager.loadKDString("行政组织“{0}”未启用，请修改。", "StandardPositionValidator_6", "hrmp-hbpm-opplugin"),
							dy.getString("applicableorg.name"));
					addErrorMessage(dataEntity, message);
				}
			});
		});

	}

}
