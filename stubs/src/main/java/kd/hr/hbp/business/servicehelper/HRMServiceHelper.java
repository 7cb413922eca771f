/*
 * Stand-in for the host platform: calls to the services of other HR apps. Each service called
 * has a small stand-in here that answers from the store:
 * - hrcs IHRCSBizDataPermissionService: getAuthorizedAdminOrgSet(userId, appId, entity, permItem,
 *   property) grants the admin orgs of the user's perm_adminorg rows (user, adminorg), and
 *   getHasPermOrgs(userId, appId, entity, permItem) the business orgs of the user's perm_org rows
 *   (user, org); a user with no rows is granted all orgs, as a sign-in stand-in would;
 * - hrpi IHRPIDepempService: getPositionsWithEmployee(List of position boids) gives the subset that
 *   some hrpi_depemp row (position) holds.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        switch (appId + "." + serviceName + "." + methodName) {
            case "hrcs.IHRCSBizDataPermissionService.getAuthorizedAdminOrgSet":
                List<Long> adminOrgs = grantedOrgs("perm_adminorg", (Long) params[0], "adminorg.id");
                return new AuthorizedOrgResult(adminOrgs.isEmpty(), adminOrgs);
            case "hrcs.IHRCSBizDataPermissionService.getHasPermOrgs":
                List<Long> orgs = grantedOrgs("perm_org", (Long) params[0], "org.id");
                return new HasPermOrgResult(orgs.isEmpty(), orgs);
            case "hrpi.IHRPIDepempService.getPositionsWithEmployee":
                Set<Long> positions = ((List<?>) params[0]).stream().map(id -> ((Number) id).longValue()).collect(Collectors.toSet());
                return Arrays.stream(BusinessDataServiceHelper.load("hrpi_depemp", "position",
                                new QFilter("position.id", "in", positions).toArray()))
                        .map(row -> row.getLong("position.id")).collect(Collectors.toSet());
            default:
                throw new UnsupportedOperationException("no stand-in for " + appId + " " + serviceName + "." + methodName);
        }
    }

    private static List<Long> grantedOrgs(String grantEntity, long userId, String orgPath) {
        DynamicObject[] grants = BusinessDataServiceHelper.load(grantEntity, orgPath, new QFilter("user", "=", userId).toArray());
        return Arrays.stream(grants).map(grant -> grant.getLong(orgPath)).distinct().collect(Collectors.toList());
    }
}
