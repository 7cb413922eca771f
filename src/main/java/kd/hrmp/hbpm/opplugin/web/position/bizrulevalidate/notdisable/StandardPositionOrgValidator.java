/*
 * Rejects a standard position whose org differs from the org on the current stored record with the
 * same boid. checkPropChange collects every entity's boid, loads the current records in one query,
 * indexes them by boid, and then compares org ids entity by entity.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.StandardPositionRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * 标准岗位所属组织校验器(创建组织不允许变更)
 */
public class StandardPositionOrgValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("org");
		fields.add("boid");
		return fields;
	}

	@Override
	public void validate() {
		ExtendedDataEntity[] datas = this.getDataEntities();
		if (PositionUtils.isArrayEmpty(datas)) {
			return;
		}
		checkPropChange(datas);
	}

	private void checkPropChange(ExtendedDataEntity[] datas) {
		List<Long> ids = Lists.newArrayListWithExpectedSize(datas.length);
		for (ExtendedDataEntity data : datas) {
			ids.add(data.getDataEntity().getLong("boid"));
		}
		DynamicObject[] sourceDatas = StandardPositionRepository.getInstance().queryCurrentBoStdPositionByBoId(ids);
		// Collectors.toMap throws on a repeated key, so this relies on the query returning at most
		// one current record per boid.
		Map<Long, DynamicObject> sourceMap = Arrays.stream(sourceDatas).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
		for (ExtendedDataEntity data : datas) {
			DynamicObject dyn = data.getDataEntity();
			DynamicObject source = sourceMap.get(dyn.getLong("boid"));
			// An entity with no stored record for its boid has nothing to compare against and is
			// skipped.
			if(source == null) {
				continue;
			}
			// The org ids are compared as strings. For example, incoming 100 against stored 200
			// raises the fatal error, while equal ids pass.
			if(!HRStringUtils.equals(dyn.getString("org.id"),source.getString("org.id"))){
				// 创建组织不允许变更
				String errorMsg = ResManager.loadKDString("创建组织不允许变更。","StandardPositionValidator_4",
						"hrmp-hbpm-opplugin", new Object[0]);
				this.addFatalErrorMessage(data,errorMsg);
			}

		}
	}

}
