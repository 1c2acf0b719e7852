/*
 * Part of the stand-in backend (see StubServer): the app configuration, and the country-code
 * service, which answers from the caller's address with the table in geo.json.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ConfigRoutes {

    static void register(StubServer server) {
        server.route("fetch_app_configuration", request -> StubServer.Reply.ok("Configuration", server.store.config));
        server.route("geo/country_code", ConfigRoutes::countryCode);
    }

    /**
     * The longest address prefix in the table that the caller's address starts with decides.
     */
    private static StubServer.Reply countryCode(Request request) {
        JsonObject table = Store.data("geo.json").getAsJsonObject();
        String best = null;
        for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
            if (request.remoteAddress.startsWith(entry.getKey()) && (best == null || entry.getKey().length() > best.length())) {
                best = entry.getKey();
            }
        }
        if (best == null) {
            return StubServer.Reply.error(404, "Unknown address " + request.remoteAddress);
        }
        JsonObject country = table.getAsJsonObject(best);
        JsonObject geo = new JsonObject();
        geo.addProperty("ip", request.remoteAddress);
        return StubServer.Reply.ok("Country", country).with("geo", geo).with("original", country);
    }
}
