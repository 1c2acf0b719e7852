/*
 * Part of the stand-in backend (see StubServer): what it keeps in memory while it runs, the users,
 * their tasks and the uploaded files, and the data files it starts from.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    public static class User {
        public int userId;
        public int vendorId;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String phone = "";
        public String password = "";
        public String accessToken = UUID.randomUUID().toString();
        public String socialId;
        public String image = "";
        public boolean guest;
        public int isPhoneVerified = 1;
        /**
         * The code that confirms the phone number (AuthRoutes.newOtp), null when none is due.
         */
        public String otp;
        public int registrationStatus = 1;
        public double pendingAmount;
        public double credits;
        public JsonArray signupTemplateData = new JsonArray();
    }

    static class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final AtomicInteger ids = new AtomicInteger(1000);
    public final List<User> users = new ArrayList<>();
    public final List<JsonObject> tasks = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /**
     * The app configuration served to the app, from app_config.json; a test may change it.
     */
    public final JsonObject config = data("app_config.json").getAsJsonObject();

    public int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User addUser(String email, String password) {
        User user = new User();
        user.userId = nextId();
        user.vendorId = user.userId;
        user.email = email;
        user.password = password;
        users.add(user);
        return user;
    }

    public synchronized User userByToken(String accessToken) {
        for (User user : users) {
            if (user.accessToken.equals(accessToken)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User user : users) {
            if (!user.guest && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A data file of stubs/server/data, parsed.
     */
    public static JsonElement data(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/" + name)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Missing data file " + name, e);
        }
    }
}
