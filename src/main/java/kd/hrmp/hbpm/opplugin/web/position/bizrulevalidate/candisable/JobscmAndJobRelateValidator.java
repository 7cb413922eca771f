/*
 * Requires that a position's chosen jobscm is one of the jobscm values linked to its selected job.
 * When both are present, it maps each fbasedataid_id of the job's jobscm collection into a list.
 * It adds an error if the position's jobscm id is not in that list.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 岗位的职位体系方案需在所选职位关联的职位体系方案范围内
 *
 */
public class JobscmAndJobRelateValidator extends AbstractHRBizRuleBaseValidator {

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
			DynamicObject dy = extendedDataEntity.getDataEntity();
			DynamicObject job = dy.getDynamicObject("job");
			long jobscmId = dy.getLong("jobscm.id");
			// A zero jobscm.id counts as not chosen and is skipped, as is a missing job.
			if (jobscmId != 0 && job != null) {
				DynamicObjectCollection jobScmMul = job.getDynamicObjectCollection("jobscm");
				// If the job has no linked jobscm rows the list is empty, so any chosen jobscm
				// fails the contains test below.
				List<Long> jobscmIdList = jobScmMul.stream().map(dyn -> dyn.getLong("fbasedataid_id"))
						.collect(Collectors.toList());
				if (!jobscmIdList.contains(jobscmId)) {
					addErrorMessage(extendedDataEntity,
							ResManager.loadKDString("职位体系方案不在职位关联范围内。", "JobscmAndJobRelateValidator_0",
									"hrmp-hbpm-opplugin", new Object[0]));
				}
			}
		}
	}

}
