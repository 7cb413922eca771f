/*
 * Checks the applicable-organization entries of a standard position, then checks the user's
 * permission on its administrative organization. validate runs checkOrg first. checkOrg drops
 * entries whose applicableorg id is 0 and reports ids that repeat, changing each entity's entry
 * collection in place. validateAdminOrgHasPerm then fetches the authorized admin-org set once for
 * the whole batch and checks every entity's adminorg against it.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 标准岗位 行政组织
 */
public class StandardPositionApplicableorgValidator extends AbstractHRBizRuleBaseValidator {
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("applicableorgentity");
		return fields;
	}
	@Override
	public void validate() {
		ExtendedDataEntity[] datas = this.getDataEntities();
		if (PositionUtils.isArrayEmpty(datas)) {
			return;
		}
		checkOrg();
		validateAdminOrgHasPerm();
	}
	private void checkOrg() {
		Arrays.stream(this.getDataEntities()).forEach(dataEntity -> {
			DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("applicableorgentity");
			if (Objects.isNull(entries) || entries.isEmpty()) {
				return;
			}
			List<Long> ids = new ArrayList<>(entries.size());
			List<DynamicObject> removeDy = new LinkedList<>();
			entries.forEach(dy -> {
				long id = dy.getLong("applicableorg.id");
				// 如果行政组织为空，不做处理直接过滤掉
				if (id == 0L) {
					// 应该不至于会遍历的过程中删除
					removeDy.add(dy);
				}else if(ids.contains(id)) {
					// Duplicate errors are non-fatal and raised for each repeated row after the
					// first, so three rows with the same org give two messages.
					String message = MessageFormat.format(ResManager.loadKDString("行政组织“{0}”重复添加，请修改。", "StandardPositionValidator_0",
							"hrmp-hbpm-opplugin", new Object[0]), dy.getString("applicableorg.name"));
					addErrorMessage(dataEntity,message);
				}else {
					ids.add(id);
				}
			});
			// Removal waits until the forEach is done, so the collection is not changed while it
			// is walked. For rows [0, 5, 5], the 0 row is removed, one duplicate error is added,
			// and both rows with 5 stay.
			if (!removeDy.isEmpty()) {
				entries.removeAll(removeDy);
			}
		});
	}
	/**
	 * 校验行政组织是否有权限
	 */
	private void validateAdminOrgHasPerm() {

		// The app id comes from the operation option and falls back to homs when it is not set.
		String appId = getOption().getVariableValue("appId","homs");
		// The remote permission lookup uses the current user, the app id and the hbpm_stposition
		// entity. It runs once, and its result is shared by every entity checked below.
		AuthorizedOrgResult hasPermAdminOrg = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
				"getAuthorizedAdminOrgSet", new Object[] {RequestContext.get().getCurrUserId(),appId,
						"hbpm_stposition","47150e89000000ac","adminorg"});

		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			DynamicObject position = dataEntity.getDataEntity();
			this.validateAdminOrgHasPerm(position,dataEntity,hasPermAdminOrg);
		}
	}

	/**
	 * 校验行政组织是否有权限
	 */
	private void validateAdminOrgHasPerm(DynamicObject position, ExtendedDataEntity dataEntity, AuthorizedOrgResult hasPermAdminOrg) {
		PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();
		String adminOrgHasPermMsg = positionValidatorServiceHelper.validateAdminOrgHasPerm(position.getDynamicObject("adminorg"),hasPermAdminOrg);
		// A non-empty message means the adminorg failed the permission check, and the error is
		// fatal, unlike the duplicate check.
		if (StringUtils.isNotEmpty(adminOrgHasPermMsg)) {
			addFatalErrorMessage(dataEntity, adminOrgHasPermMsg);
		}
	}
}
