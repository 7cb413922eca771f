/*
 * Stand-in for the host platform: a query condition on dotted property paths, evaluated in memory.
 * Operators: =, !=, >, >=, <, <=, in; conditions joined with and.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Each filter tests one dotted property in memory and holds and-joined nested filters, so test
 * passes only when this condition and every nested one hold, and one array element carries the
 * whole chain.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        return matches(row) && nests.stream().allMatch(filter -> filter.test(row));
    }

    private boolean matches(DynamicObject row) {
        switch (cp) {
            case "=":
                return same(row, value);
            case "!=":
                return !same(row, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(one -> same(row, one));
            case ">":
                return compare(row) > 0;
            case ">=":
                return compare(row) >= 0;
            case "<":
                return compare(row) < 0;
            case "<=":
                return compare(row) <= 0;
            default:
                // Operators the platform's QFilter accepts, such as like, throw here.
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    private boolean same(DynamicObject row, Object expected) {
        if (expected == null) {
            return row.get(property) == null;
        }
        if (expected instanceof Number) {
            return row.getLong(property) == ((Number) expected).longValue();
        }
        if (expected instanceof Boolean) {
            return row.getBoolean(property) == (Boolean) expected;
        }
        if (expected instanceof Date) {
            Date actual = row.getDate(property);
            return actual != null && actual.getTime() == ((Date) expected).getTime();
        }
        return expected.toString().equals(row.getString(property));
    }

    /**
     * An empty value sorts before every other value.
     */
    private int compare(DynamicObject row) {
        if (row.get(property) == null) {
            return -1;
        }
        if (value instanceof Date) {
            return row.getDate(property).compareTo((Date) value);
        }
        if (value instanceof Number) {
            return Long.compare(row.getLong(property), ((Number) value).longValue());
        }
        return row.getString(property).compareTo(value.toString());
    }
}
