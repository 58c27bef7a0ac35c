// Stand-in of the platform's data service: an in-memory store, one table per entity, shared for the run.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity's rows in a static in-memory map shared by all instances for the whole run,
 * where the platform uses its database; loaded rows are copies, so edits reach the store only
 * through a save.
 */
public class HRBaseServiceHelper {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private static long lastId;

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** Empties the store. */
    public static void clearStore() {
        tables = new LinkedHashMap<>();
        lastId = 0;
    }

    /** The store's tables as they are now; the runner prints them. */
    public static Map<String, Map<Long, DynamicObject>> getTables() {
        return tables;
    }

    /** A copy of the whole store, to put back with {@link #restoreStore}. */
    public static Map<String, Map<Long, DynamicObject>> snapshotStore() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((name, rows) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(name, rowsCopy);
        });
        return copy;
    }

    public static void restoreStore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    /** A new id, never given before in this run. */
    public static long newId() {
        return ++lastId;
    }

    private Map<Long, DynamicObject> table() {
        return tables.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private Map<Long, DynamicObject> rows() {
        return tables.getOrDefault(entityName, new LinkedHashMap<>());
    }

    private DynamicObject loaded(DynamicObject stored) {
        DynamicObject copy = stored.copy();
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    private static long toId(Object pk) {
        if (pk instanceof DynamicObject) {
            return ((DynamicObject) pk).getLong("id");
        }
        return pk == null || pk.toString().trim().isEmpty() ? 0L : Long.parseLong(pk.toString().trim());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject stored = rows().get(toId(pk));
        return stored == null ? null : loaded(stored);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * The fields argument is ignored here, so each row comes back whole, where the platform loads
     * only the listed fields.
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return rows().values().stream().filter(row -> QFilter.testAll(filters, row)).map(this::loaded)
            .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public boolean isExists(QFilter filter) {
        return rows().values().stream().anyMatch(filter::test);
    }

    /** Stores the records; one with id 0 gets a new id, which it also keeps. */
    public Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            saveOne(record);
        }
        return Arrays.stream(records).map(DynamicObject::getPkValue).toArray();
    }

    public Object saveOne(DynamicObject record) {
        long id = record.getLong("id");
        if (id == 0L) {
            id = newId();
            record.set("id", id);
        }
        lastId = Math.max(lastId, id);
        record.setEntityName(entityName);
        DynamicObject stored = record.copy();
        stored.getDataEntityState().setFromDatabase(false);
        table().put(id, stored);
        return id;
    }

    public void update(DynamicObject[] records) {
        save(records);
    }

    public void updateOne(DynamicObject record) {
        saveOne(record);
    }

    public void updateDataOne(DynamicObject record) {
        saveOne(record);
    }


    /** Removes the records that pass the filters. */
    public void deleteByFilter(QFilter[] filters) {
        rows().values().removeIf(row -> QFilter.testAll(filters, row));
    }
}
