/*
 * Selects the ids of entities whose enable equals "1" and passes them to checkExistFutureVersion.
 * Only currently enabled positions are checked for pending future versions, and entities with any
 * other enable value are never reported.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 *
 * 禁用操作 未来版本检查（当前岗位存在未来版本时不允许禁用）
 *
 */
public class PositionDisableFutureValidator extends PositionDisableFutureBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] datas = getDataEntities();
		// 筛选启用的岗位
		List<Long> enablePositonId = Arrays.stream(datas)
				.filter(dyn -> HRStringUtils.equals("1",
						dyn.getDataEntity().getString("enable")))
				.map(dyn -> dyn.getDataEntity().getLong("id")).collect(Collectors.toList());
		// 检查是否存在未来版本
		checkExistFutureVersion(datas, enablePositonId);
	}
}
