/*
 * Forces a jobscm to be chosen when it is left empty and the selected job links to more than one.
 * A non-zero jobscm.id or an absent job skips the entity.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 职位体系方案为空且所选职位关联多个职位体系方案时，提示：请填写职位体系方案
 *
 */
public class JobscmhrValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("job");
		fields.add("jobscm");
		fields.add("jobscm.id");
		return fields;
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			DynamicObject job = dataEntity.getDynamicObject("job");
			long jobscmId = dataEntity.getLong("jobscm.id");
			if (jobscmId == 0 && job != null) {
				DynamicObjectCollection jobScmMul = job.getDynamicObjectCollection("jobscm");
				// Example: jobscm.id 0 with two linked rows gives the fatal error; with one row or
				// none the entity passes.
				if (jobScmMul.size() > 1) {
					addFatalErrorMessage(extendedDataEntity,
							ResManager.loadKDString("请填写职位体系方案。", "JobscmhrValidator_0", "hrmp-hbpm-opplugin",
									new Object[0]));
				}
			}
		}
	}

}
