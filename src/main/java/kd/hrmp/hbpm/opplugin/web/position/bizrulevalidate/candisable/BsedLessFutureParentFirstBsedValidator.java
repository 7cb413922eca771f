/*
 * Checks that a new position does not start before its parent position while the parent is still
 * pending. The check applies only to entities with a parent whose datastatus is to-be-effective or
 * empty. It compares the entity's bsed with the parent's firstbsed. When firstbsed is absent, it
 * falls back to the parent's bsed, but only if that date is later than now. Either failure adds a
 * fatal error quoting the date the position must not precede.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 校验新增岗位时生效日期字段小于已存在的未来生效的上级岗位的首次生效日期
 * 
 *
 */
public class BsedLessFutureParentFirstBsedValidator extends AbstractHRBizRuleBaseValidator {
	private static final Log LOGGER = LogFactory.getLog(BsedLessFutureParentFirstBsedValidator.class);

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("parent");
		fields.add("bsed");
		return fields;
	}

	@Override
	public void validate() {
		// Taken once, so every entity in the batch is compared with the same instant in the
		// fallback branch.
		Date today = new Date();
		for (ExtendedDataEntity data : dataEntities) {
			DynamicObject positionBill = data.getDataEntity();
			DynamicObject parent = positionBill.getDynamicObject("parent");
			if (parent != null) {
				// Logs the compared values for every entity that has a parent, before any check
				// decides the outcome.
				LOGGER.info("parent.id = {}, parent.datastatus={}, bsed={}, parent.firstbsed={}",
						parent.getLong("id"), parent.getString("datastatus"),
						positionBill.getDate("bsed"), parent.getDate("firstbsed"));
				if (parent != null && (HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()
						.equals(parent.getString("datastatus")) || StringUtils.isEmpty(parent.getString("datastatus")))) {
					Date bsed = positionBill.getDate("bsed");//岗位新增开始日期
					Date firstbsed = parent.getDate("firstbsed");//上级岗位首次开始日期
					Date parentBsed = parent.getDate("bsed");
					// before is strict, so a bsed equal to the truncated firstbsed passes and only
					// an earlier one fails; a null bsed skips both branches.
					if (bsed != null && firstbsed != null && bsed.before(HRDateTimeUtils.truncateDate(firstbsed))) {
						addFatalErrorMessage(data,
								ResManager.loadKDString("上级岗位为未来生效数据，新增岗位的生效日期需晚于等于上级岗位的生效日期“%s”。","PositionValidatorServiceHelper_12",
										"hrmp-hbpm-opplugin", new Object[] {HRDateTimeUtils.format(firstbsed, "yyyy-MM-dd")}));

					}else if(firstbsed==null &&parentBsed!=null && bsed != null && parentBsed.after(today) && bsed.before(HRDateTimeUtils.truncateDate(parentBsed))){
						// Reached only when firstbsed is null. The parent's own bsed is used
						// instead, and only while it still lies after today.
						addFatalErrorMessage(data,
								ResManager.loadKDString("上级岗位为未来生效数据，新增岗位的生效日期需晚于等于上级岗位的生效日期“%s”。","PositionValidatorServiceHelper_12",
										"hrmp-hbpm-opplugin", new Object[] {HRDateTimeUtils.format(parentBsed, "yyyy-MM-dd")}));
					}
				}
			}

		}

	}

}
