/*
 * Reads the position-management system parameters of business orgs (hbpm_sysparam): whether the
 * position template library is switched on, whether positions are created through a template, and
 * which template fields users may still edit.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamHelper {

    private static final String ENTITY = "hbpm_sysparam";

    private SystemParamHelper() {
    }

    /**
     * The parameters of the given orgs, keyed by String.valueOf(orgId): openpositiontpl (Boolean),
     * radiogroupfield and modifyfieldrange (String, "" when empty). Orgs without a parameter row
     * are absent; when an org has several rows the first one counts.
     */
    public static Map<String, Map<String, Object>> getBatchParameter(List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        if (orgIds == null) {
            return result;
        }
        List<Long> ids = orgIds.stream().filter(Objects::nonNull).filter(id -> id != 0L).distinct()
                .collect(Collectors.toList());
        if (ids.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id,org,openpositiontpl,radiogroupfield,modifyfieldrange",
                new QFilter("org.id", "in", ids).toArray());
        for (DynamicObject row : rows) {
            Map<String, Object> parameter = new HashMap<>(4);
            parameter.put("openpositiontpl", row.getBoolean("openpositiontpl"));
            parameter.put("radiogroupfield", emptyToBlank(row.getString("radiogroupfield")));
            parameter.put("modifyfieldrange", emptyToBlank(row.getString("modifyfieldrange")));
            result.putIfAbsent(String.valueOf(row.getLong("org.id")), parameter);
        }
        return result;
    }

    private static String emptyToBlank(String value) {
        return value == null ? "" : value;
    }
}
