/*
 * Compares the values two data entities hold for one property, the way a user sees them:
 * references by id, entry tables and multi-selects by the set of their rows' reference ids, dates
 * by day, localized texts by their text, numbers by value and everything else with equals. Two
 * empty values count as the same.
 */
package kd.hrmp.hbpm.business.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;

public class DynamicConvertUtils {

    /**
     * The reference id a multi-select row carries.
     */
    private static final String BASEDATA_ID = "fbasedataid_id";
    private static final String BASEDATA = "fbasedataid";

    private DynamicConvertUtils() {
    }

    /**
     * Whether first and second hold the same value for the property. A missing entity counts as
     * holding an empty value.
     */
    public static CompareResult getCompareResult(IDataEntityProperty property, DynamicObject first, DynamicObject second) {
        String name = property.getName();
        Object firstValue = normalize(first == null ? null : first.get(name));
        Object secondValue = normalize(second == null ? null : second.get(name));
        return new CompareResult(Objects.equals(firstValue, secondValue));
    }

    /**
     * A comparable form of a value: null for empty values, the id for a reference, the set of row
     * keys for a collection, yyyy-MM-dd for a date, the text for a localized text and a stripped
     * BigDecimal for a number.
     */
    private static Object normalize(Object value) {
        if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        if (ObjectUtils.isEmpty(value)) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof DynamicObjectCollection) {
            Set<Object> keys = new HashSet<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                keys.add(rowKey(row));
            }
            return keys;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros();
        }
        return value;
    }

    /**
     * A multi-select row is its reference id; another entry row is the map of its values other
     * than its own id and seq, each normalized.
     */
    private static Object rowKey(DynamicObject row) {
        if (row.get(BASEDATA_ID) != null) {
            return row.getLong(BASEDATA_ID);
        }
        if (row.get(BASEDATA) instanceof DynamicObject) {
            return row.getLong(BASEDATA + ".id");
        }
        Map<String, Object> values = new TreeMap<>();
        for (String name : row.getPropertyNames()) {
            if (!"id".equals(name) && !"seq".equals(name)) {
                values.put(name, normalize(row.get(name)));
            }
        }
        return values;
    }

    /**
     * The outcome of one comparison.
     */
    public static class CompareResult {

        private final boolean same;

        private CompareResult(boolean same) {
            this.same = same;
        }

        public boolean isSame() {
            return same;
        }
    }
}
