/*
 * Collects the boid of every entity whose enable is "0" and passes that list, with all entities,
 * to checkExistFutureVersion for the pending-version check.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class PositionDisableAndChangeFutureValidator extends PositionDisableFutureBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] datas = getDataEntities();
		List<Long> enablePositonId = Lists.newArrayListWithExpectedSize(dataEntities.length);
		for(ExtendedDataEntity dataEntity:dataEntities){
			if("0".equals(dataEntity.getDataEntity().getString("enable"))){
				enablePositonId.add(dataEntity.getDataEntity().getLong("boid"));
			}
		}
		//检查是否存在未来版本
		checkExistFutureVersion(datas,enablePositonId);
	}
}
