/*
 * Stops positions from being created under an administrative organization that has a pending
 * version marked not enabled. validate first collects the distinct adminorg.boid values of all
 * entities. It then runs one query for to-be-effective adminorg versions with enable "0" among
 * those values and indexes the results by boid. Finally it adds an error, quoting that version's
 * disabledate, to each entity whose adminorg key is found.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.AdminorgRepository;

public class AdminorgFutureDisableValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("adminorg");
		return fields;
	}

	@Override
	public void validate() {
		// One batched query serves all entities, and distinct keeps the IN list short when many
		// positions share an organization.
		List<Long> adminorgBoidList = Arrays.stream(dataEntities)
				.map(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("adminorg.boid")).distinct()
				.collect(Collectors.toList());
		DynamicObject[] adminorgDys = AdminorgRepository.getInstance().queryFutureDy(
				"id, number, boid, disabledate",
				new QFilter("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())
						.and("enable", "=", "0").and("boid", "in", adminorgBoidList).toArray());
		// When several pending versions share a boid, the merge function keeps the later one met,
		// so that version's disabledate is the one reported.
		Map<Long, DynamicObject> adminorgMap = Arrays.stream(adminorgDys)
				.collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (oldV, newV) -> newV));
		Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
			Long adminorgBoid = extendedDataEntity.getDataEntity().getLong("adminorg.boid");
			if (adminorgMap.containsKey(adminorgBoid)) {
				addErrorMessage(extendedDataEntity,
						ResManager.loadKDString("行政组织将在%s停用，不能在该组织下新设岗位，请修改。",
								"AdminorgDisableValidator_0", "hrmp-hbpm-opplugin",
								new Object[] { HRDateTimeUtils.format(adminorgMap.get(adminorgBoid).getDate("disabledate"),
										"yyyy-MM-dd") }));
			}
		});
	}

}
