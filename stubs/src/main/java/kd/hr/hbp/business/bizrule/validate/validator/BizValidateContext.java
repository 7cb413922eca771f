/*
 * Stand-in for the host platform: named values shared by the business-rule validators of one run.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

import java.util.HashMap;
import java.util.Map;

public class BizValidateContext {

    private final Map<String, Object> values = new HashMap<>();

    public Object getValue(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
