// Stand-in of the platform's record compare helpers: trims texts, and tells whether fields differ.
package kd.sdk.hr.hspm.common.utils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicPropValidateUtil {

    private DynamicPropValidateUtil() {
    }

    /** Trims the record's text values. */
    public static void trim(DynamicObject record) {
        record.getValues().replaceAll((field, value) -> value instanceof String ? ((String) value).trim() : value);
    }

    /** Whether any field that both records' entities have differs; a record against none has changed. */
    public static boolean checkChanged(DynamicObject record, DynamicObject saved) {
        if (saved == null) {
            return true;
        }
        Collection<String> savedFields = saved.getDataEntityType().getProperties().keySet();
        return record.getDataEntityType().getProperties().keySet().stream().filter(savedFields::contains)
            .anyMatch(field -> differs(record.get(field), saved.get(field)));
    }

    /** Whether any of the comma-separated fields differs; a record against none has changed. */
    public static boolean checkChanged(DynamicObject record, DynamicObject saved, String fields) {
        if (saved == null) {
            return true;
        }
        return Arrays.stream(fields.split(",")).map(String::trim).filter(field -> !field.isEmpty())
            .anyMatch(field -> differs(record.get(field), saved.get(field)));
    }

    private static boolean differs(Object a, Object b) {
        Object left = comparable(a);
        Object right = comparable(b);
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right) != 0;
        }
        return !Objects.equals(left, right);
    }

    private static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return "".equals(value) ? null : value;
    }
}
