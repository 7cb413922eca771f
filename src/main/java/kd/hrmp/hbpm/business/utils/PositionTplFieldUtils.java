/*
 * Turns the modifyfieldrange system parameter (comma-separated hbpm_positiontplfield ids) into the
 * numbers of those template fields, i.e. the position property keys users may still edit.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionTplFieldUtils {

    private PositionTplFieldUtils() {
    }

    /**
     * The numbers of the fields whose ids the range lists, in range order. Blank parts, non-numeric
     * parts and ids missing from idToField are skipped, so an empty range gives an empty set.
     */
    public static Set<String> buildCanEditFieldsByParamString(String modifyFieldRange, Map<Long, DynamicObject> idToField) {
        Set<String> numbers = new LinkedHashSet<>();
        if (HRStringUtils.isEmpty(modifyFieldRange) || idToField == null || idToField.isEmpty()) {
            return numbers;
        }
        for (String part : modifyFieldRange.split(",")) {
            String idText = part.trim();
            if (!idText.matches("\\d+")) {
                continue;
            }
            DynamicObject field = idToField.get(Long.parseLong(idText));
            if (field != null && HRStringUtils.isNotEmpty(field.getString("number"))) {
                numbers.add(field.getString("number"));
            }
        }
        return numbers;
    }
}
