/*
 * Shared base for validators that stop a position being disabled while a future version is
 * pending. validate does nothing here, so subclasses choose which ids to check and call
 * checkExistFutureVersion. That method queries future versions for those ids once and groups them
 * by boid. It then adds a fatal error, naming the position and a future start date, to each entity
 * whose id is both in the list and among the returned boids.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;

/**
 * 岗位停用时 不能存在未来版本
 * 
 *
 */
public  class PositionDisableFutureBaseValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("boid");
		fields.add("enable");
		fields.add("name");
		return fields;
	}

	@Override
	public void validate() {

	}

	/**
	 * 检查岗位id是否存在未来版本
	 */
	protected void  checkExistFutureVersion( ExtendedDataEntity[] datas,List<Long> positionIdList){
		DynamicObject[] futureVersions = PositionQueryRepository.getInstance().queryPositionFutureVersion(positionIdList);
		// With no future versions there is nothing to report, so the grouping and loop are
		// skipped.
		if(futureVersions.length == 0){
			return;
		}
		Map<Long, List<DynamicObject>> futureMap = Arrays.stream(futureVersions).collect(Collectors.groupingBy(dyn->dyn.getLong("boid")));
		Set<Long> hasFutureVersionList = futureMap.keySet();
		for(ExtendedDataEntity data : datas){
			Long id = data.getDataEntity().getLong("id");
			// Both conditions must hold, so an entity not in positionIdList is never reported even
			// if future versions exist for its id.
			if (positionIdList.contains(id) && hasFutureVersionList.contains(id)) {
				// The date shown is the bsed of the first version in that id's group, in the order
				// the query returned them.
				addFatalErrorMessage(data, ResManager.loadKDString("“%1$s”有未来%2$s的待生效数据，需要将未来生效的数据撤销后才可禁用。",
						"PositionDisableFutureValidator_1", "hrmp-hbpm-formplugin", new Object[] {
								data.getDataEntity().getLocaleString("name"),
								HRDateTimeUtils.format(futureMap.get(id).get(0).getDate("bsed"),
										"yyyy-MM-dd") }));
			}
		}
	}
}
