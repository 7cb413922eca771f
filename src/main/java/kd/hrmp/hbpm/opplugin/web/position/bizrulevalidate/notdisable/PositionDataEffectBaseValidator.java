/*
 * Runs five organization checks on each position row and reports each failure as its own fatal
 * error, so one row can collect several messages. The row must have a business org, and its admin
 * org must not be virtual and must pass the classification check. The current user must also have
 * permission on the admin org and on its business org. The two permission results are loaded once,
 * before the loop, for the current user and the appId option. The messages themselves come from
 * PositionValidatorServiceHelper.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hbpm.business.infrastructure.client.perm.PositionPermissionUtil;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

public class PositionDataEffectBaseValidator extends AbstractHRBizRuleBaseValidator {

    /**
     * Assigned at the start of validate, so the private check methods work only after validate has
     * set it.
     */
    private PositionValidatorServiceHelper positionValidatorServiceHelper;
    private static final String APPID = "homs";


    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("adminorg");
        fields.add("number");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        // Returning on an empty batch avoids the permission lookups when there are no rows.
        if (ArrayUtils.isEmpty(this.dataEntities)) {
            return;
        }
        positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        // The appId option defaults to "homs" when the operation does not supply one.
        String appId = this.getOption().getVariableValue("appId", APPID);
        //获取有权限的行政组织与业务组织
        AuthorizedOrgResult hasPermAdminOrg = PositionPermissionUtil.getHasPermAdminOrg(RequestContext.get().getCurrUserId(), appId);
        HasPermOrgResult posHasPermOrg = PositionPermissionUtil.getPosHasPermOrg();
        // The checks do not stop at the first failure: all five run for every row.
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject position = data.getDataEntity();
            //业务组织不能为空
            validateOrgNotNull(position, data);
            //是否虚拟组织
            validateAdminorgIsvirtual(position, data);
            //行政组织分类
            validateAdminorgOtclassify(position, data);
            //行政组织权限
            validateAdminOrgHasPerm(position, data, hasPermAdminOrg);
            //业务组织权限
            validateOrgHasPerm(position, data, posHasPermOrg);
        }
    }

    /**
     * Rows without an admin org are skipped here; the same applies to the classification check
     * below.
     */
    private void validateAdminorgIsvirtual(DynamicObject positionBill, ExtendedDataEntity data) {
        DynamicObject adminOrg = positionBill.getDynamicObject("adminorg");
        if (adminOrg == null) {
            return;
        }
        String msg = positionValidatorServiceHelper.validateAdminorgIsvirtual(adminOrg);
        if (StringUtils.isNotEmpty(msg)) {
            addFatalErrorMessage(data, msg);
        }
    }

    private void validateAdminorgOtclassify(DynamicObject position, ExtendedDataEntity data) {
        DynamicObject adminOrg = position.getDynamicObject("adminorg");
        if (adminOrg == null) {
            return;
        }
        String msg = positionValidatorServiceHelper.validateAdminorgOtclassify(adminOrg);
        if (StringUtils.isNotEmpty(msg)) {
            addFatalErrorMessage(data, msg);
        }
    }


    /**
     * Permission is checked on the business org reached through the admin org's org property.
     */
    private void validateOrgHasPerm(DynamicObject position, ExtendedDataEntity data, HasPermOrgResult posHasPermOrg) {
        DynamicObject adminOrg = position.getDynamicObject("adminorg");
        if (HRObjectUtils.isEmpty(adminOrg)) {
            return;
        }
        String msg = positionValidatorServiceHelper.validateOrgHasPerm(adminOrg.getDynamicObject("org"), posHasPermOrg);
        if (StringUtils.isNotEmpty(msg)) {
            addFatalErrorMessage(data, msg);
        }
    }

    private void validateAdminOrgHasPerm(
            DynamicObject position,
            ExtendedDataEntity data,
            AuthorizedOrgResult hasPermAdminOrg) {
        // Unlike the other checks, this one passes the admin org even when it is null, and the
        // helper decides the outcome.
        String adminOrgHasPermMsg = positionValidatorServiceHelper.validateAdminOrgHasPerm(position.getDynamicObject("adminorg"), hasPermAdminOrg);
        if (StringUtils.isNotEmpty(adminOrgHasPermMsg)) {
            addFatalErrorMessage(data, adminOrgHasPermMsg);
        }
    }

    /**
     * The row is skipped when the admin org is empty; otherwise the admin org's org property is
     * passed to the helper for the not-null check.
     */
    private void validateOrgNotNull(DynamicObject position, ExtendedDataEntity data) {
        DynamicObject adminOrg = position.getDynamicObject("adminorg");
        if (HRObjectUtils.isEmpty(adminOrg)) {
            return;
        }
        String msg = positionValidatorServiceHelper.validateOrgNotNull(adminOrg.getDynamicObject("org"));
        if (StringUtils.isNotEmpty(msg)) {
            addFatalErrorMessage(data, msg);
        }
    }
}
