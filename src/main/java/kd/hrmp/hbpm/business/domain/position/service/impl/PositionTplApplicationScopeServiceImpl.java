/*
 * Decides whether an admin org lies within a position template's application scope. The scope is
 * the template's scopeentry table: no rows means every org; otherwise the org must be a row's
 * admin org, or lie below a row's admin org when that row includes sub-orgs (containssub). "Below"
 * is read from the structlongnumber, the "!"-joined numbers of the org's path from the top.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.position.service.IPositionTplApplicationScopeService;

public class PositionTplApplicationScopeServiceImpl implements IPositionTplApplicationScopeService {

    private static final String TPL_ENTITY = "hbpm_positiontpl";
    private static final String ADMINORG_ENTITY = "hbpm_adminorg";
    private static final String SEPARATOR = "!";

    /**
     * A template that is not stored covers no org. An empty structlongnumber is read from the
     * admin org's stored row.
     */
    @Override
    public boolean contansApplicationScope(Long tplId, long adminorgId, String structlongnumber) {
        if (tplId == null || tplId == 0L) {
            return false;
        }
        DynamicObject[] tpls = BusinessDataServiceHelper.load(TPL_ENTITY, "id,scopeentry",
                new QFilter("id", "=", tplId).toArray());
        if (tpls.length == 0) {
            return false;
        }
        DynamicObjectCollection scopeRows = tpls[0].getDynamicObjectCollection("scopeentry");
        if (scopeRows.isEmpty()) {
            return true;
        }
        String orgLongNumber = HRStringUtils.isEmpty(structlongnumber) ? storedLongNumber(adminorgId) : structlongnumber;
        for (DynamicObject scopeRow : scopeRows) {
            long scopeOrgId = scopeRow.getLong("adminorg.id");
            if (scopeOrgId != 0L && scopeOrgId == adminorgId) {
                return true;
            }
            if (scopeOrgId != 0L && scopeRow.getBoolean("containssub") && HRStringUtils.isNotEmpty(orgLongNumber)) {
                String scopeLongNumber = scopeRow.getString("adminorg.structlongnumber");
                if (HRStringUtils.isEmpty(scopeLongNumber)) {
                    scopeLongNumber = storedLongNumber(scopeOrgId);
                }
                if (HRStringUtils.isNotEmpty(scopeLongNumber) && (orgLongNumber.equals(scopeLongNumber)
                        || orgLongNumber.startsWith(scopeLongNumber + SEPARATOR))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The structlongnumber of the admin org row with this id, null when there is none.
     */
    private String storedLongNumber(long adminorgId) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ADMINORG_ENTITY, "id,structlongnumber",
                new QFilter("id", "=", adminorgId).toArray());
        return rows.length == 0 ? null : rows[0].getString("structlongnumber");
    }
}
