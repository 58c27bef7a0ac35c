// Stand-in of the platform's query filter, evaluated on the records of the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Adds the filter to this one, which also must hold; returns this filter. */
    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the record passes this filter and every filter added to it. */
    public boolean test(DynamicObject record) {
        return matches(record) && ands.stream().allMatch(filter -> filter.test(record));
    }

    /** Whether the record passes every filter given; no filter passes all. */
    public static boolean testAll(QFilter[] filters, DynamicObject record) {
        return filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.test(record));
    }

    private boolean matches(DynamicObject record) {
        String actual = normalize(record.get(property));
        switch (cp) {
            case QCP.equals:
                return Objects.equals(actual, normalize(value));
            case "!=":
                return !Objects.equals(actual, normalize(value));
            case QCP.in:
                return values().contains(actual);
            case "not in":
                return !values().contains(actual);
            case ">":
                return compare(record.get(property)) > 0;
            case ">=":
                return compare(record.get(property)) >= 0;
            default:
                throw new UnsupportedOperationException("filter operator " + cp);
        }
    }

    /** The record's value against the filter's: dates by time, numbers by value, else as texts; a missing value is least. */
    private int compare(Object actual) {
        if (actual == null || value == null) {
            return actual == null ? (value == null ? 0 : -1) : 1;
        }
        if (actual instanceof Date && value instanceof Date) {
            return ((Date) actual).compareTo((Date) value);
        }
        if (actual instanceof Number && value instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(value.toString()));
        }
        return normalize(actual).compareTo(normalize(value));
    }

    private List<String> values() {
        Collection<?> items;
        if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            items = Arrays.asList((Object[]) value);
        } else {
            items = Collections.singletonList(value);
        }
        return items.stream().map(QFilter::normalize).collect(Collectors.toList());
    }

    /** One form for values that the platform takes as equal: a record by its id, "1", '1' and true alike. */
    private static String normalize(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return "date:" + ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
