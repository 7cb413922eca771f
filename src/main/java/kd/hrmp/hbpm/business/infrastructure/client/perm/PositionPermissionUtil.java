/*
 * Client of the permission service for positions (hbpm_positionhr, permission item
 * 47150e89000000ac): the administrative organizations and the business organizations the user may
 * work on.
 */
package kd.hrmp.hbpm.business.infrastructure.client.perm;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class PositionPermissionUtil {

    private static final String PERM_APP = "hrcs";
    private static final String PERM_SERVICE = "IHRCSBizDataPermissionService";
    private static final String POSITION_ENTITY = "hbpm_positionhr";
    private static final String PERM_ITEM = "47150e89000000ac";
    private static final String POSITION_APP = "homs";

    private PositionPermissionUtil() {
    }

    /**
     * The administrative organizations the user is authorized for in the given app.
     */
    public static AuthorizedOrgResult getHasPermAdminOrg(long userId, String appId) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(PERM_APP, PERM_SERVICE,
                "getAuthorizedAdminOrgSet", new Object[] {userId, appId, POSITION_ENTITY, PERM_ITEM, "adminorg"});
    }

    /**
     * The business organizations the current user has the position permission on.
     */
    public static HasPermOrgResult getPosHasPermOrg() {
        return (HasPermOrgResult) HRMServiceHelper.invokeHRMPService(PERM_APP, PERM_SERVICE, "getHasPermOrgs",
                new Object[] {RequestContext.get().getCurrUserId(), POSITION_APP, POSITION_ENTITY, PERM_ITEM});
    }
}
