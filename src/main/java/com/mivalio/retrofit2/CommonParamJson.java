/*
 * Gathers parameters in a JSONObject through the Builder. getMap turns the object's JSON text into
 * a HashMap with Gson, so nested objects and arrays come out as nested maps and lists. Gson reads
 * numbers into such a map as Double, so an int 5 comes back as 5.0.
 */
package com.mivalio.retrofit2;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Parameters of a call whose body is JSON; nested JSON arrays and objects keep their structure.
 */
public class CommonParamJson {

    private final JSONObject json;

    private CommonParamJson(Builder builder) {
        this.json = builder.json;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getMap() {
        return new Gson().fromJson(json.toString(), HashMap.class);
    }

    public static class Builder {

        private final JSONObject json = new JSONObject();

        public Builder add(String key, Object value) {
            try {
                // JSONObject.put removes the key when the value is null and throws for a
                // non-finite number; a thrown error is only printed, and the builder carries on
                // without that key.
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public CommonParamJson build() {
            return new CommonParamJson(this);
        }
    }
}
