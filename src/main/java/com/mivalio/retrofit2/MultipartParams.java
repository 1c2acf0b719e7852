package com.mivalio.retrofit2;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parts of a multipart call: text values and files.
 */
public class MultipartParams {

    private final HashMap<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        this.map = builder.map;
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                // Sent as text/plain; null is left out and a repeated key keeps its last value.
                map.put(key, RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value)));
            }
            return this;
        }

        /**
         * The file name rides in the part name, the way Retrofit's PartMap sets a part's filename.
         */
        public Builder addFile(String key, File file) {
            if (file != null) {
                // For key "file" and a.png the key becomes file"; filename="a.png. PartMap wraps
                // it in name="...", so the header reads name="file"; filename="a.png".
                map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
