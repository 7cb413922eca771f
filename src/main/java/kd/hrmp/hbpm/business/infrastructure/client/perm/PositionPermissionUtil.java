package kd.hrmp.hbpm.business.infrastructure.client.perm;

import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class PositionPermissionUtil {

    public static AuthorizedOrgResult getHasPermAdminOrg(long userId, String appId) {
        throw new UnsupportedOperationException("skeleton");
    }

    public static HasPermOrgResult getPosHasPermOrg() {
        throw new UnsupportedOperationException("skeleton");
    }
}
