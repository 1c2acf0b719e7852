/*
 * Part of the stand-in backend (see StubServer): the customer's account, i.e. sign-up (also as a
 * guest), login by password, by access token or by a social id, the email check, the password
 * reset, the phone check by a one-time code and the signup fields. Users are kept in the store;
 * the demo account comes from users.json, a new user's signup fields from signup_template.json.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Random;
import java.util.regex.Pattern;

public class AuthRoutes {

    /**
     * Status of a sign-up with an email that already has an account (the app then offers sign-in).
     */
    static final int EMAIL_EXISTS = 409;
    /**
     * Status of a social login whose id and email are unknown (Codes.StatusCode.SHOW_ERROR_MESSAGE).
     */
    static final int SOCIAL_USER_UNKNOWN = 201;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        Store store = server.store;
        for (JsonElement element : Store.data("users.json").getAsJsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            Store.User user = store.addUser(seed.get("email").getAsString(), seed.get("password").getAsString());
            user.firstName = seed.get("first_name").getAsString();
            user.lastName = seed.get("last_name").getAsString();
            user.phone = seed.get("phone_no").getAsString();
            user.signupTemplateData = Store.data("signup_template.json").getAsJsonArray();
        }
        server.route("customer/login", request -> login(store, request));
        server.route("customer/signup", request -> signup(store, request));
        server.route("customer/login_via_access_token", request -> {
            Store.User user = store.userByToken(request.get("access_token"));
            return user == null ? StubServer.Reply.sessionExpired()
                    : StubServer.Reply.ok("Logged in", userData(store, user));
        });
        server.route("customer/user_exist", request -> store.userByEmail(request.get("email")) != null
                ? StubServer.Reply.ok("User exists", null)
                : StubServer.Reply.error(400, "No account has this email."));
        server.route("customer/forgot_password", request -> {
            Store.User user = store.userByEmail(request.get("email"));
            return user == null ? StubServer.Reply.error(400, "No account has this email.")
                    : StubServer.Reply.ok("A link to reset your password was sent to " + user.email + ".", null);
        });
        server.route("customer/social_login", request -> socialLogin(store, request));
        server.route("customer/verify_otp", request -> verifyOtp(store, request));
        server.route("customer/resend_otp", request -> {
            Store.User user = store.userByToken(request.get("access_token"));
            if (user == null) {
                return StubServer.Reply.sessionExpired();
            }
            newOtp(user);
            return StubServer.Reply.ok("A new code was sent to " + user.phone + ".", null);
        });
        server.route("customer/save_signup_fields", request -> saveSignupFields(store, request));
    }

    private static StubServer.Reply login(Store store, Request request) {
        Store.User user = store.userByEmail(request.get("email"));
        if (user == null) {
            return StubServer.Reply.error(400, "No account has this email.");
        }
        if (!user.password.equals(request.get("password"))) {
            return StubServer.Reply.error(400, "The password is not correct.");
        }
        return StubServer.Reply.ok("Logged in", userData(store, user));
    }

    /**
     * A guest (guest_login=1) needs nothing; anyone else an unknown email, a password and a name.
     * With a phone number the user gets a code to confirm it; with the customer signup template
     * on, the user must fill the signup fields before going on (registration status 2).
     */
    private static StubServer.Reply signup(Store store, Request request) {
        if (request.getInt("guest_login") == 1) {
            Store.User guest = store.addUser("", "");
            guest.guest = true;
            guest.firstName = "Guest";
            return StubServer.Reply.ok("Signed up", userData(store, guest));
        }
        String email = request.get("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            return StubServer.Reply.error(400, "Please enter a valid email address.");
        }
        if (store.userByEmail(email) != null) {
            return StubServer.Reply.error(EMAIL_EXISTS, "An account with this email already exists. Please sign in.");
        }
        if (request.get("password").length() < 6) {
            return StubServer.Reply.error(400, "The password must be at least 6 characters long.");
        }
        if (request.get("first_name").trim().isEmpty()) {
            return StubServer.Reply.error(400, "Please enter your name.");
        }
        Store.User user = store.addUser(email, request.get("password"));
        user.firstName = request.get("first_name").trim();
        user.lastName = request.get("last_name").trim();
        user.phone = request.get("phone_no").trim();
        user.socialId = request.params.get("social_token");
        user.signupTemplateData = Store.data("signup_template.json").getAsJsonArray();
        if (!user.phone.isEmpty()) {
            newOtp(user);
        }
        JsonElement template = store.config.get("is_customer_signup_template");
        if (template != null && template.getAsInt() == 1 && user.signupTemplateData.size() > 0) {
            user.registrationStatus = 2;
        }
        return StubServer.Reply.ok("Signed up", userData(store, user));
    }

    /**
     * A known social id, or else a known email (which then takes the id), signs in.
     */
    private static StubServer.Reply socialLogin(Store store, Request request) {
        String socialId = request.get("social_token");
        Store.User found = null;
        synchronized (store) {
            for (Store.User user : store.users) {
                if (!socialId.isEmpty() && socialId.equals(user.socialId)) {
                    found = user;
                }
            }
        }
        if (found == null) {
            found = store.userByEmail(request.get("email"));
            if (found != null && !socialId.isEmpty()) {
                found.socialId = socialId;
            }
        }
        if (found == null) {
            return StubServer.Reply.error(SOCIAL_USER_UNKNOWN, "No account yet. Please sign up.");
        }
        return StubServer.Reply.ok("Logged in", userData(store, found));
    }

    private static StubServer.Reply verifyOtp(Store store, Request request) {
        Store.User user = store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        if (user.otp == null || !user.otp.equals(request.get("otp").trim())) {
            return StubServer.Reply.error(400, "The code is not correct.");
        }
        user.otp = null;
        user.isPhoneVerified = 1;
        return StubServer.Reply.ok("Phone number confirmed", userData(store, user));
    }

    /**
     * Takes the fields (signup_template_data: [{label, data}]) into the user's signup fields; once
     * every required field has data the registration is complete (status 1).
     */
    private static StubServer.Reply saveSignupFields(Store store, Request request) {
        Store.User user = store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonArray sent = new JsonParser().parse(request.get("signup_template_data")).getAsJsonArray();
        for (JsonElement element : sent) {
            JsonObject field = element.getAsJsonObject();
            for (JsonElement kept : user.signupTemplateData) {
                JsonObject item = kept.getAsJsonObject();
                if (item.get("label").getAsString().equals(field.get("label").getAsString())) {
                    item.addProperty("data", field.get("data").getAsString());
                }
            }
        }
        for (JsonElement kept : user.signupTemplateData) {
            JsonObject item = kept.getAsJsonObject();
            if (item.get("required").getAsInt() == 1 && (!item.has("data") || item.get("data").getAsString().isEmpty()
                    || item.get("data").getAsString().equals("[]"))) {
                return StubServer.Reply.error(400, item.get("display_name").getAsString() + " is required");
            }
        }
        user.registrationStatus = 1;
        return StubServer.Reply.ok("Saved", userData(store, user));
    }

    /**
     * Makes and keeps a new 4-digit code to confirm the user's phone number, which is then
     * unconfirmed until the code is sent back (customer/verify_otp).
     */
    public static void newOtp(Store.User user) {
        user.otp = String.valueOf(1000 + RANDOM.nextInt(9000));
        user.isPhoneVerified = 0;
    }

    /**
     * The user data (models.userdata.Data) of login answers: tokens, the account, the offerings
     * (offerings.json) with the first one's options, the signup fields and the promos (promos.json).
     */
    public static JsonObject userData(Store store, Store.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", user.accessToken);
        data.addProperty("app_access_token", user.accessToken);
        data.add("vendor_details", vendorDetails(user));
        JsonArray offerings = Store.data("offerings.json").getAsJsonArray();
        data.add("form_settings", offerings);
        if (offerings.size() > 0) {
            JsonObject first = offerings.get(0).getAsJsonObject();
            for (String key : new String[]{"userOptions", "deliveryOptions", "additionalOptions", "delivery_type_templates", "categories"}) {
                if (first.has(key)) {
                    data.add(key, first.get(key));
                }
            }
        }
        data.add("signup_template_data", user.signupTemplateData.deepCopy());
        data.add("vendor_promos", PaymentRoutes.vendorPromos());
        return data;
    }

    /**
     * The account (models.userdata.VendorDetails).
     */
    public static JsonObject vendorDetails(Store.User user) {
        JsonObject details = new JsonObject();
        details.addProperty("user_id", user.userId);
        details.addProperty("vendor_id", user.vendorId);
        details.addProperty("first_name", user.firstName);
        details.addProperty("last_name", user.lastName);
        details.addProperty("email", user.email);
        details.addProperty("phone_no", user.phone);
        details.addProperty("vendor_image", user.image);
        details.addProperty("app_access_token", user.accessToken);
        details.addProperty("credits", user.credits);
        details.addProperty("pending_amount", user.pendingAmount);
        details.addProperty("is_phone_verified", user.isPhoneVerified);
        details.addProperty("registration_status", user.registrationStatus);
        return details;
    }
}
