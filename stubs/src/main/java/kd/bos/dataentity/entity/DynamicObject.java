// Stand-in of the platform's record: named values, read through dotted paths of referenced records.
package kd.bos.dataentity.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject() {
    }

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** The record's own values, for the store and the runner. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
        }
        if (path.endsWith("_id")) {
            Object ref = get(path.substring(0, path.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        // A name that is neither stored nor reachable through a dotted path or an "_id" suffix
        // gives null in this stub, whereas the platform's record throws when its type has no such
        // field.
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return getLong("id");
    }

    public String getString(String path) {
        Object value = get(path);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value instanceof String && !((String) value).isEmpty()) {
            return parseDate((String) value);
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value instanceof Date ? (Date) value : null;
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** Entry rows; an entry not yet set is created empty, as a loaded record always has its entries. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value == null && path.indexOf('.') < 0) {
            value = new DynamicObjectCollection();
            values.put(path, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** Multi-language text; a field not yet set gives an empty text. */
    public ILocaleString getLocaleString(String path) {
        Object value = get(path);
        if (value instanceof String) {
            return ((String) value).isEmpty() ? new LocaleString() : new LocaleString((String) value);
        }
        return value == null ? new LocaleString() : (ILocaleString) value;
    }

    public DynamicObjectType getDataEntityType() {
        DynamicObjectType type = entityName == null ? null : EntityMetadataCache.findDataEntityType(entityName);
        // When no metadata describes the entity, this stub builds a type from the record's stored
        // field names, each shown under its own name, while the platform's record keeps the type
        // it was created with.
        return type != null ? type : new DynamicObjectType(entityName, values.keySet());
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** A deep copy, as the store hands out and takes in records. */
    public DynamicObject copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (DynamicObject) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses yyyy-MM-dd or yyyy-MM-dd HH:mm:ss. */
    public static Date parseDate(String text) {
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public String toString() {
        return (entityName == null ? "" : entityName) + values;
    }
}
