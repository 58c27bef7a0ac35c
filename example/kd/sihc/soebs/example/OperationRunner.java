/*
 * Runs one operation from a JSON description and reports the result as JSON. run clears and
 * refills the in-memory store and metadata cache, builds the records, the user and the options,
 * and creates plug-ins and validators from their class names. The validators check every record: a
 * record with any error drops out, and a fatal error or a batch where every record failed ends the
 * run before execute. execute gives new records ids and fires the plug-in hooks in a fixed order
 * around a snapshot of the store. It writes or deletes rows by opType and restores the snapshot on
 * cancel or on a RuntimeException. The outcome holds success, message, validation messages per
 * record, the final options and every stored table.
 */
package kd.sihc.soebs.example;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The host's part: runs one operation on records the way the platform does when a user clicks it.
 * Usage: {@code java kd.sihc.soebs.example.OperationRunner input.json} prints the outcome as JSON.
 */
public class OperationRunner {

    /**
     * Checks only the shape of the text: four, two and two digits, optionally followed by a space
     * and three two-digit groups. A matching text goes to DynamicObject.parseDate as it is.
     */
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    /**
     * Maps an opType to the billstatus written on each record before it is saved: submit to B,
     * audit to C, unsubmit to A. Any key here also makes execute save the records, just as "save"
     * does.
     */
    private static final Map<String, String> BILL_STATUS_BY_OP_TYPE = new LinkedHashMap<>();

    static {
        BILL_STATUS_BY_OP_TYPE.put("submit", "B");
        BILL_STATUS_BY_OP_TYPE.put("audit", "C");
        BILL_STATUS_BY_OP_TYPE.put("unsubmit", "A");
    }

    /**
     * args[0] must name a UTF-8 file. Without an argument, the array access throws before anything
     * runs.
     */
    public static void main(String[] args) throws Exception {
        String input = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.println(JSON.toJSONString(run(input), SerializerFeature.PrettyFormat));
    }

    /** Runs the operation that the JSON input describes and returns the outcome. */
    public static JSONObject run(String json) throws ReflectiveOperationException {
        // OrderedField keeps the key order of every object, so metadata, store rows, record
        // fields, options and the output all follow the order of the input.
        JSONObject input = JSON.parseObject(json, Feature.OrderedField);
        String entity = input.getString("entity");
        String operation = input.getString("operation");
        // 1. the store, the records, the user and the options
        HRBaseServiceHelper.clearStore();
        EntityMetadataCache.clear();
        JSONObject metadata = input.getJSONObject("metadata");
        if (metadata != null) {
            metadata.forEach((name, meta) -> EntityMetadataCache.register(name, (JSONObject) meta));
        }
        JSONObject store = input.getJSONObject("store");
        if (store != null) {
            // store maps a table name to an array of rows. Each row becomes a record named after
            // its table and is saved through a helper for that table.
            store.forEach((table, rows) -> ((JSONArray) rows).forEach(
                row -> HRBaseServiceHelper.create(table).saveOne(toRecord((JSONObject) row, table))));
        }
        List<DynamicObject> records = new ArrayList<>();
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entity);
        // entities takes precedence over selected. entities builds new records straight from JSON,
        // while selected loads existing rows from the store by id. With neither key, the record
        // list stays empty.
        if (input.containsKey("entities")) {
            input.getJSONArray("entities").forEach(row -> records.add(toRecord((JSONObject) row, entity)));
        } else if (input.containsKey("selected")) {
            input.getJSONArray("selected").forEach(id -> records.add(helper.loadSingle(id)));
        }
        // Falls back to user 1 when the input names no user.
        RequestContext.get().setCurrUserId(input.containsKey("user") ? input.getLongValue("user") : 1L);
        OperateOption option = OperateOption.create();
        JSONObject options = input.getJSONObject("options");
        if (options != null) {
            options.forEach((name, value) -> option.setVariableValue(name, toOptionValue(value)));
        }
        // 2. the plug-ins
        MainEntityType entityType = EntityMetadataCache.findDataEntityType(entity);
        if (entityType == null) {
            Map<String, String> fields = new LinkedHashMap<>();
            records.stream().flatMap(record -> record.getValues().keySet().stream()).forEach(f -> fields.put(f, f));
            entityType = new MainEntityType(entity, entity, fields);
        }
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        // Each plug-in needs a no-argument constructor. A missing class or an inaccessible
        // constructor throws a ReflectiveOperationException out of run. All plug-ins share one
        // entity type, option and result, so an option one plug-in sets is visible to the later
        // ones and to the output.
        for (Object name : input.getJSONArray("plugins") == null ? new JSONArray() : input.getJSONArray("plugins")) {
            AbstractOperationServicePlugIn plugin =
                (AbstractOperationServicePlugIn) Class.forName((String) name).getDeclaredConstructor().newInstance();
            plugin.initialize(entityType, option, result);
            plugins.add(plugin);
        }
        // Every plug-in gets onPreparePropertys before any gets onAddValidators. One args object
        // collects the validators of all plug-ins.
        plugins.forEach(plugin -> plugin.onPreparePropertys(new PreparePropertysEventArgs()));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));
        // Validators added by plug-ins run first, then those named in the input, in array order.
        List<AbstractValidator> validators = new ArrayList<>(validatorArgs.getValidators());
        for (Object name : input.getJSONArray("validators") == null ? new JSONArray() : input.getJSONArray("validators")) {
            validators.add((AbstractValidator) Class.forName((String) name).getDeclaredConstructor().newInstance());
        }
        // 3. the validators, on all records; a record with an error drops out, a fatal error stops all
        ExtendedDataEntity[] extended = new ExtendedDataEntity[records.size()];
        for (int i = 0; i < extended.length; i++) {
            extended[i] = new ExtendedDataEntity(records.get(i));
        }
        List<ValidationErrorInfo> errors = new ArrayList<>();
        // Each validator runs even when an earlier one has reported errors, so all messages are
        // collected.
        for (AbstractValidator validator : validators) {
            validator.initialize(extended, operation, input.getString("operationName"), option);
            validator.validate();
            errors.addAll(validator.getErrors());
        }
        JSONObject outcome = new JSONObject(true);
        JSONObject messages = new JSONObject(true);
        // Messages are grouped under the record's primary key as text. Example: two errors on
        // record 7 give {"7": [first, second]}.
        for (ValidationErrorInfo error : errors) {
            String id = String.valueOf(error.getDataEntity().getDataEntity().getPkValue());
            messages.computeIfAbsent(id, key -> new JSONArray());
            messages.getJSONArray(id).add(error.getMessage());
        }
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (ExtendedDataEntity data : extended) {
            // Identity comparison: a record stays valid only if no error of any kind names its
            // wrapper.
            if (errors.stream().noneMatch(error -> error.getDataEntity() == data)) {
                valid.add(data);
            }
        }
        boolean fatal = errors.stream().anyMatch(ValidationErrorInfo::isFatal);
        // With && binding tighter: a fatal error fails the run, and so does a batch where every
        // record has an error. Example: three records with one non-fatal error run with two
        // records. With no records and no errors, execute still runs with an empty list.
        if (fatal || valid.isEmpty() && !errors.isEmpty()) {
            result.setSuccess(false);
        } else {
            execute(input.getString("opType"), entity, operation, plugins, valid, result);
        }
        outcome.put("success", result.isSuccess());
        outcome.put("message", result.getMessage());
        outcome.put("validation", messages);
        // Copies the option variables after execution, including any a plug-in changed.
        outcome.put("options", new JSONObject(new LinkedHashMap<>(option.getVariables())));
        JSONObject tables = new JSONObject(true);
        // Dumps every table after the operation or after the snapshot was restored, with each row
        // converted by toJson.
        HRBaseServiceHelper.getTables().forEach((table, rows) -> tables.put(table,
            rows.values().stream().map(OperationRunner::toJson).collect(Collectors.toList())));
        outcome.put("store", tables);
        return outcome;
    }

    /** 4. keys, the transaction with the host's own step, and what follows it. */
    private static void execute(String opType, String entity, String operation,
                                List<AbstractOperationServicePlugIn> plugins, List<ExtendedDataEntity> valid,
                                OperationResult result) {
        // Only valid records are written. A record whose id is 0, such as one from entities
        // without an id, gets a new id before any hook runs, so every plug-in sees the final ids.
        DynamicObject[] records = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        for (DynamicObject record : records) {
            if (record.getLong("id") == 0L) {
                record.set("id", HRBaseServiceHelper.newId());
            }
        }
        // All plug-ins get the before-event even after one cancels; isCancel is only checked
        // afterwards. On cancel, nothing has been written yet, so no snapshot is needed.
        BeforeOperationArgs before = new BeforeOperationArgs(valid);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beforeExecuteOperationTransaction(before);
        }
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return;
        }
        // The snapshot is taken before beginOperationTransaction, so rows written by plug-ins in
        // that hook are undone too on cancel or error.
        Map<String, Map<Long, DynamicObject>> snapshot = HRBaseServiceHelper.snapshotStore();
        try {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operation, records);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beginOperationTransaction(begin);
            }
            // Cancelling in the begin hook restores the store and fails without setting a message,
            // unlike the before-event cancel.
            if (begin.isCancelOperation()) {
                HRBaseServiceHelper.restoreStore(snapshot);
                result.setSuccess(false);
                return;
            }
            HRBaseServiceHelper helper = HRBaseServiceHelper.create(entity);
            // Rows are removed by id from the map getTables returns. When the entity has no table,
            // the removal goes to a fresh empty map and nothing changes.
            if ("delete".equals(opType)) {
                for (DynamicObject record : records) {
                    HRBaseServiceHelper.getTables().getOrDefault(entity, new LinkedHashMap<>()).remove(record.getLong("id"));
                }
            } else if ("save".equals(opType) || BILL_STATUS_BY_OP_TYPE.containsKey(opType)) {
                for (DynamicObject record : records) {
                    if (BILL_STATUS_BY_OP_TYPE.containsKey(opType)) {
                        record.set("billstatus", BILL_STATUS_BY_OP_TYPE.get(opType));
                    }
                    helper.saveOne(record);
                }
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(records);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.endOperationTransaction(end);
            }
        } catch (RuntimeException e) {
            HRBaseServiceHelper.restoreStore(snapshot);
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return;
        }
        // The after-event runs outside the try, once the snapshot is no longer used. This method
        // does not catch a RuntimeException thrown here, and the written rows stay.
        AfterOperationArgs after = new AfterOperationArgs(records);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(after);
        }
    }

    /** A record from JSON: integers Long, decimals BigDecimal, date texts Date, objects records, arrays rows. */
    private static DynamicObject toRecord(JSONObject json, String entityName) {
        // Nested objects and array rows are built with a null entity name, so only top-level
        // records carry a name.
        DynamicObject record = new DynamicObject(entityName);
        json.forEach((name, value) -> record.set(name, toValue(value)));
        return record;
    }

    /**
     * Example: 5 becomes 5L, 1.50 becomes BigDecimal 1.50 (made from its text, so the scale is
     * kept), and a date-shaped string becomes a Date. Booleans, nulls and other strings pass
     * through unchanged.
     */
    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // An object with a $locale key becomes a LocaleString. Each language key takes its
            // value as text, and every other key of that object is ignored.
            if (object.containsKey("$locale")) {
                LocaleString text = new LocaleString();
                object.getJSONObject("$locale").forEach((lang, item) -> text.put(lang, String.valueOf(item)));
                return text;
            }
            return toRecord(object, null);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            DynamicObjectCollection rows = new DynamicObjectCollection();
            // Every array element must be a JSON object; any other element makes the cast throw.
            array.forEach(row -> rows.add(toRecord((JSONObject) row, null)));
            return rows;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof BigDecimal || value instanceof Double) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && DATE.matcher((String) value).matches()) {
            return DynamicObject.parseDate((String) value);
        }
        return value;
    }

    /** An option: texts as they are, {"$base64": {...}} a serialized record, other values as JSON. */
    private static String toOptionValue(Object value) {
        // The $base64 payload first goes through toValue, so a record described in JSON is
        // serialized as a DynamicObject.
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("$base64")) {
            return SerializationUtils.serializeToBase64(toValue(((JSONObject) value).get("$base64")));
        }
        // Example: "x" stays x, 5 becomes "5", true becomes "true", and {"a":1} becomes its JSON
        // text.
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /** A stored value as JSON: records as objects, rows as arrays, dates as yyyy-MM-dd HH:mm:ss. */
    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            JSONObject object = new JSONObject(true);
            ((DynamicObject) value).getValues().forEach((name, item) -> object.put(name, toJson(item)));
            return object;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(OperationRunner::toJson).collect(Collectors.toList());
        }
        if (value instanceof Date) {
            // A new formatter is made on each call. Milliseconds are dropped from the output.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
