/*
 * Blocks saving position templates whose organization has not enabled the template library. It
 * queries the batch ids to tell templates that already exist, which are changes, from new ones,
 * and maps each org id to its name. It then fetches system parameters for all orgs in one batch
 * call. Each entity whose org has no parameters, or whose openpositiontpl is false, gets a fatal
 * error. The message says "cannot change" for an existing template and "cannot add" otherwise.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionTplRepository;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;

/**
 * 启用岗位模板库才可以新增
 */
public class PositionTplSaveValidator extends AbstractHRBizRuleBaseValidator {
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("org");
		return fields;
	}

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
		List<Long> idList = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("id")).collect(Collectors.toList());
		DynamicObject[] dynamicObjects = PositionTplRepository.getInstance().queryBUByIds(idList);
		// The id keys are boxed Longs, so the later containsKey calls with getLong values match.
		Map<Object, DynamicObject> ptlMap = Arrays.stream(dynamicObjects)
				.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
		Map<Long, String> orgIdAndName = Arrays.stream(dataEntities)
				.collect(Collectors.toMap(temp -> temp.getDataEntity().getLong("org.id"), temp -> temp.getDataEntity().getString("org.name"), (v1, v2) -> v1));
		ArrayList<Long> buids = new ArrayList<>(orgIdAndName.keySet());
		Map<String, Map<String, Object>> batchParameter = SystemParamHelper.getBatchParameter(buids);
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			long orgId = extendedDataEntity.getDataEntity().getLong("org.id");
			// Parameters are keyed by the org id as a string.
			Map<String, Object> parameterData = batchParameter.get(String.valueOf(orgId));
			String orgName = orgIdAndName.get(orgId);
			// The default is the new-addition message; it is swapped below when the template
			// already exists.
			String errorMsg = ResManager.loadKDString("组织体系管理组织“%1$s”未启用模板库，不可新增。", "PositionTplSaveValidator_0",
					"hrmp-hbpm-opplugin", new Object[]{orgName});
			// An org with no parameter data is treated as not having the template library enabled.
			if (Objects.isNull(parameterData)) {
				if (ptlMap.containsKey(extendedDataEntity.getDataEntity().getLong("id"))){
					errorMsg = ResManager.loadKDString("组织体系管理组织“%1$s”未启用模板库，不可变更。", "PositionTplSaveValidator_1",
							"hrmp-hbpm-opplugin", new Object[]{orgName});
				}
				addFatalErrorMessage(extendedDataEntity, errorMsg);
				continue;
			}
			// A missing openpositiontpl key counts as false.
			Boolean openTpl = (Boolean) parameterData.getOrDefault("openpositiontpl", false);
			// Only an explicit false is rejected; true lets the entity pass.
			if (Objects.nonNull(openTpl) && !openTpl) {
				if (ptlMap.containsKey(extendedDataEntity.getDataEntity().getLong("id"))){
					errorMsg = ResManager.loadKDString("组织体系管理组织“%1$s”未启用模板库，不可变更。", "PositionTplSaveValidator_1",
							"hrmp-hbpm-opplugin", new Object[]{orgName});
				}
				addFatalErrorMessage(extendedDataEntity, errorMsg);
			}
		}
	}
}
