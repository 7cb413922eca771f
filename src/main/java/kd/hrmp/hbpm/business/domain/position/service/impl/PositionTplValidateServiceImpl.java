/*
 * Decides from an org's system parameters whether positions of an admin org must be created from
 * a position template: the template library is switched on (openpositiontpl), positions are
 * created through templates (radiogroupfield "1"), and at least one enabled template covers the
 * admin org in its application scope.
 */
package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hrmp.hbpm.business.domain.position.service.IPositionTplApplicationScopeService;

public class PositionTplValidateServiceImpl {

    private static final String TPL_ENTITY = "hbpm_positiontpl";
    private static final String ADMINORG_ENTITY = "hbpm_adminorg";
    /**
     * radiogroupfield value: positions of the org are created through a template.
     */
    private static final String CREATE_BY_TPL = "1";

    private final IPositionTplApplicationScopeService scopeService = new PositionTplApplicationScopeServiceImpl();

    /**
     * A test over an org's parameter map (see SystemParamHelper) that is true when positions of
     * the admin org must be created from a template. The templates are read only when the
     * parameters themselves ask for template creation.
     */
    public Predicate<Map<String, Object>> openDialogOrPositionBill(long adminorgId) {
        return parameter -> parameter != null
                && Boolean.TRUE.equals(parameter.get("openpositiontpl"))
                && CREATE_BY_TPL.equals(parameter.get("radiogroupfield"))
                && hasEnabledTplInScope(adminorgId);
    }

    private boolean hasEnabledTplInScope(long adminorgId) {
        DynamicObject[] adminorgs = BusinessDataServiceHelper.load(ADMINORG_ENTITY, "id,structlongnumber",
                new QFilter("id", "=", adminorgId).toArray());
        String structlongnumber = adminorgs.length == 0 ? null : adminorgs[0].getString("structlongnumber");
        DynamicObject[] tpls = BusinessDataServiceHelper.load(TPL_ENTITY, "id",
                new QFilter("enable", "=", "1").toArray());
        return Arrays.stream(tpls)
                .anyMatch(tpl -> scopeService.contansApplicationScope(tpl.getLong("id"), adminorgId, structlongnumber));
    }
}
