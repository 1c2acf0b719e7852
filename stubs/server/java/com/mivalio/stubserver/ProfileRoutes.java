/*
 * Part of the stand-in backend (see StubServer): the customer's own profile, i.e. the update of
 * name, phone number and picture, and the change of password.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.UUID;

class ProfileRoutes {


    static void register(StubServer server) {
        server.route("customer/update_profile", request -> updateProfile(server, request));
        server.route("customer/change_password", request -> changePassword(server.store, request));
    }

    /**
     * Keeps the fields sent (first_name, last_name, phone_no) and the picture (vendor_image) on
     * the user. A new phone number must be confirmed by a code when the app asks for that
     * (is_otp_verification_needed=1); the answer then says is_phone_changed 1.
     */
    private static StubServer.Reply updateProfile(StubServer server, Request request) {
        Store.User user = server.store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        if (request.params.containsKey("first_name")) {
            user.firstName = request.get("first_name").trim();
        }
        if (request.params.containsKey("last_name")) {
            user.lastName = request.get("last_name").trim();
        }
        int phoneChanged = 0;
        String phone = request.get("phone_no").trim();
        if (request.params.containsKey("phone_no") && !phone.equals(user.phone)) {
            user.phone = phone;
            if (request.getInt("is_otp_verification_needed") == 1) {
                AuthRoutes.newOtp(user);
                phoneChanged = 1;
            }
        }
        Request.Upload picture = request.files.get("vendor_image");
        if (picture != null) {
            String type = URLConnection.guessContentTypeFromName(picture.name);
            user.image = server.keepFile(picture.name, type == null ? "application/octet-stream" : type, picture.bytes);
        }
        JsonObject details = AuthRoutes.vendorDetails(user);
        details.addProperty("is_phone_changed", phoneChanged);
        return StubServer.Reply.ok("Profile updated", details);
    }

    /**
     * Sets new_password when current_password is the user's password; the old access token then
     * stops working and the answer carries the new one.
     */
    private static StubServer.Reply changePassword(Store store, Request request) {
        Store.User user = store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        if (!user.password.equals(request.get("current_password"))) {
            return StubServer.Reply.error(400, "The current password is not correct.");
        }
        user.password = request.get("new_password");
        user.accessToken = UUID.randomUUID().toString();
        return StubServer.Reply.ok("Password changed", AuthRoutes.userData(store, user));
    }
}
