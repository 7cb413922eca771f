/*
 * Stand-in for the host platform: does the host's part for one operation. It reads a JSON file
 * {user, store, entity, operation, option, data}, puts "store" (entity -> rows) into the store,
 * runs the operation on "data" (a row whose id is stored: the stored row with the row's fields
 * over it) as the given user, and prints whether it succeeded, each message,
 * the option variables and the rows of each entity the run wrote. In the JSON a nested object is
 * a reference or entry row, an array of objects an entry table, "yyyy-MM-dd" a date and an
 * integer a long.
 */
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class OperationRunner {

    private final OperateOption option = OperateOption.create();
    private final DynamicObject[] data;
    private final String entity;
    private final String operation;

    /**
     * Starts a fresh store and request from the input; the operation runs with {@link #run()}.
     */
    public OperationRunner(JSONObject input) {
        DataStore.clear();
        DynamicObjectType.clear();
        RequestContext.create(input.getLongValue("user"));
        JSONObject store = input.getJSONObject("store");
        if (store != null) {
            for (String storeEntity : store.keySet()) {
                store.getJSONArray(storeEntity).forEach(row -> DataStore.put(toDynamicObject(storeEntity, (JSONObject) row)));
            }
        }
        DataStore.clearWritten();
        JSONObject options = input.getJSONObject("option");
        if (options != null) {
            options.forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
        }
        entity = input.getString("entity");
        operation = input.getString("operation");
        JSONArray rows = input.getJSONArray("data");
        Map<Long, DynamicObject> stored = new HashMap<>();
        DataStore.rows(entity).forEach(row -> stored.put(row.getLong("id"), row));
        data = rows.stream().map(row -> toDataEntity((JSONObject) row, stored)).toArray(DynamicObject[]::new);
    }

    /**
     * The full data entity, as the host hands it on: a row whose id is stored is the stored row
     * with the row's own fields set over it; any other row stays as given.
     */
    private DynamicObject toDataEntity(JSONObject row, Map<Long, DynamicObject> stored) {
        DynamicObject given = toDynamicObject(entity, row);
        DynamicObject dataEntity = stored.get(given.getLong("id"));
        if (dataEntity == null) {
            return given;
        }
        given.getPropertyNames().forEach(name -> dataEntity.set(name, given.get(name)));
        return dataEntity;
    }

    public OperationResult run() {
        return OperationServiceHelper.executeOperate(operation, entity, data, option);
    }

    public OperateOption getOption() {
        return option;
    }

    public DynamicObject[] getData() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: OperationRunner <input.json>");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        OperationRunner runner = new OperationRunner(JSON.parseObject(text));
        OperationResult result = runner.run();
        System.out.println("success: " + result.isSuccess());
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            System.out.println("row " + info.getRowIndex() + " [" + info.getLevel() + "] " + info.getMessage());
        }
        for (Map.Entry<String, String> variable : runner.getOption().getVariables().entrySet()) {
            System.out.println("option " + variable.getKey() + " = " + variable.getValue());
        }
        for (String written : DataStore.written()) {
            System.out.println("written " + written + ":");
            for (DynamicObject row : DataStore.rows(written)) {
                System.out.println("  " + JSON.toJSONString(toJson(row), SerializerFeature.WriteDateUseDateFormat));
            }
        }
    }

    public static DynamicObject toDynamicObject(String typeName, JSONObject json) {
        DynamicObject object = new DynamicObject(DynamicObjectType.of(typeName));
        for (Map.Entry<String, Object> field : json.entrySet()) {
            object.set(field.getKey(), toValue(field.getKey(), field.getValue(), object));
        }
        return object;
    }

    private static Object toValue(String name, Object value, DynamicObject parent) {
        if (value instanceof JSONObject) {
            return toDynamicObject(name, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(DynamicObjectType.of(name), parent);
            ((JSONArray) value).forEach(row -> rows.add(toDynamicObject(name, (JSONObject) row)));
            return rows;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(name + ": " + value, e);
            }
        }
        return value;
    }

    public static JSONObject toJson(DynamicObject object) {
        JSONObject json = new JSONObject(true);
        for (String name : object.getPropertyNames()) {
            Object value = object.get(name);
            if (value instanceof DynamicObject) {
                value = toJson((DynamicObject) value);
            } else if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                value = rows;
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            } else if (value instanceof Date) {
                value = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }
            json.put(name, value);
        }
        return json;
    }
}
