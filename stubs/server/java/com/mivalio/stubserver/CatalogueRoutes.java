/*
 * Part of the stand-in backend (see StubServer): the offerings (super categories) from
 * offerings.json, and the N-level catalogue of an offering from catalogue.json, which holds per
 * form_id the category levels (top level first) and the products under the last level.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CatalogueRoutes {

    /**
     * The answer for a catalogue with nothing to show; the app knows this text and shows no error
     * for it (its no_data_found_backend_message).
     */
    static final String NO_DATA = "No data found";

    static void register(StubServer server) {
        server.route("get_super_categories", request -> superCategories(server, request));
        server.route("get_app_catalogue", request -> appCatalogue(server, request));
    }

    private static StubServer.Reply superCategories(StubServer server, Request request) {
        if (server.store.userByToken(request.get("access_token")) == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject data = new JsonObject();
        data.add("form_settings", Store.data("offerings.json"));
        return StubServer.Reply.ok("Offerings", data);
    }

    /**
     * The catalogue of the offering form_id: without parent_category_id its category levels,
     * with it the products under that category.
     */
    private static StubServer.Reply appCatalogue(StubServer server, Request request) {
        if (server.store.userByToken(request.get("access_token")) == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonElement catalogue = Store.data("catalogue.json").getAsJsonObject().get(request.get("form_id"));
        if (catalogue == null) {
            return StubServer.Reply.error(400, NO_DATA);
        }
        if (!request.params.containsKey("parent_category_id")) {
            JsonArray levels = catalogue.getAsJsonObject().getAsJsonArray("levels");
            return levels.size() == 0 ? StubServer.Reply.error(400, NO_DATA) : StubServer.Reply.ok("Catalogue", levels);
        }
        int parentCategoryId = request.getInt("parent_category_id");
        JsonArray products = new JsonArray();
        for (JsonElement product : catalogue.getAsJsonObject().getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("parent_category_id").getAsInt() == parentCategoryId) {
                products.add(product);
            }
        }
        return products.size() == 0 ? StubServer.Reply.error(400, NO_DATA) : StubServer.Reply.ok("Products", products);
    }
}
