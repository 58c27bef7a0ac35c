package kd.sihc.soebs.opplugin;

import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.sihc.soebs.example.OperationRunner;

/**
 * Runs a job through the example runner, as the platform does, and reads its outcome.
 */
public abstract class JobTestSupport {

    protected static JSONObject run(String json) throws ReflectiveOperationException {
        return OperationRunner.run(json);
    }

    /** The stored row of the table with the id, or null. */
    protected static JSONObject row(JSONObject outcome, String table, long id) {
        JSONArray rows = outcome.getJSONObject("store").getJSONArray(table);
        // A table missing from the store gives a null array, and the guard turns that into a null
        // result rather than an exception.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.getJSONObject(i).getLongValue("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The validation messages of the record with the id. */
    protected static List<String> messages(JSONObject outcome, long id) {
        JSONArray messages = outcome.getJSONObject("validation").getJSONArray(String.valueOf(id));
        // A record with no messages has no key under validation, so it reads as an empty list.
        return messages == null ? Collections.emptyList() : messages.toJavaList(String.class);
    }
}
