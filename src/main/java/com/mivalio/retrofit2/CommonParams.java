package com.mivalio.retrofit2;

import java.util.HashMap;

/**
 * Form parameters of an API call, every value sent as its string form.
 */
public class CommonParams {

    private final HashMap<String, String> map;

    private CommonParams(Builder builder) {
        this.map = builder.map;
    }

    /**
     * The builder's own map, not a copy. Adding to the same builder after build() changes this map
     * too.
     */
    public HashMap<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, String> map = new HashMap<>();

        /**
         * A null value is left out of the request.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                // For example, 2.0 is sent as "2.0" and true as "true". A repeated key keeps its
                // last value.
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
