/*
 * Fails each standard position whose effective date bsed lies after the current time; a null bsed
 * is allowed.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 标准岗位生效日期校验
 */
public class StandardPostitionBsedValidator extends AbstractHRBizRuleBaseValidator {
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("bsed");
		return fields;
	}
	@Override
	public void validate() {
		// The current time is read once, so the whole batch is compared against the same instant.
		// A bsed equal to it passes, because after is strict.
		Date current = new Date();
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity exdy : dataEntities) {
			Date bsed = exdy.getDataEntity().getDate("bsed");
			if (bsed != null && bsed.after(current)) {
				this.addFatalErrorMessage(exdy, ResManager.loadKDString("生效日期应早于或等于当前日期，请修改。", "StandardPostitionBsedValidator_1",
						"hrmp-hbpm-opplugin", new Object[0]));
			}
		}
	}

}
