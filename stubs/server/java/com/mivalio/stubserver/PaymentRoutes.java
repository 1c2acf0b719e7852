/*
 * Part of the stand-in backend (see StubServer): the service providers near a task (providers.json),
 * the bill of a booking or of a pending amount with a promo (promos.json) taken off, the customer's
 * payment methods, and a stand-in for the payment itself, which declines every payment unless a
 * test has set acceptPayments.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.mivalio.stubserver.BookingRoutes.round;

public class PaymentRoutes {

    /**
     * The payment methods' values (PaymentMethod): card and cash.
     */
    static final int METHOD_CARD = 2;
    static final int METHOD_CASH = 8;

    /**
     * No payment is taken here: every payment is declined unless a test sets this.
     */
    public static boolean acceptPayments = false;
    /**
     * The payments taken while acceptPayments was set, in order.
     */
    public static final List<JsonObject> payments = Collections.synchronizedList(new ArrayList<>());
    /**
     * The saved cards of each user id, as their last four digits; the app has no screen that adds
     * one, so only a test does.
     */
    public static final Map<Integer, List<String>> savedCards = Collections.synchronizedMap(new HashMap<>());

    static void register(StubServer server) {
        Store store = server.store;
        server.route("get_service_providers", request -> {
            Store.User user = store.userByToken(request.get("access_token"));
            return user == null ? StubServer.Reply.sessionExpired() : StubServer.Reply.ok("Service providers", serviceProviders(request));
        });
        server.route("get_bill_breakdowns", request -> {
            Store.User user = store.userByToken(request.get("access_token"));
            if (user == null) {
                return StubServer.Reply.sessionExpired();
            }
            JsonObject bill = bill(user, request);
            return bill.has("error") ? StubServer.Reply.error(201, bill.get("error").getAsString())
                    : StubServer.Reply.ok("Bill", bill);
        });
        server.route("get_payment_methods", request -> {
            Store.User user = store.userByToken(request.get("access_token"));
            return user == null ? StubServer.Reply.sessionExpired() : StubServer.Reply.ok("Payment methods", paymentMethods(user, request.getInt("payment_method")));
        });
        server.route("make_payment", request -> makePayment(store, request));
    }

    /**
     * The user data's vendor_promos (models.userdata.VendorPromos): the promos of promos.json.
     */
    public static JsonObject vendorPromos() {
        JsonObject promos = new JsonObject();
        promos.add("promos", Store.data("promos.json"));
        return promos;
    }

    /**
     * The providers with a tag among the comma-separated tags sent, one group per tag (all the
     * providers in one group when no tag is sent), each nearest first to the latitude and longitude
     * sent (in the file's order when no position is sent).
     */
    private static JsonArray serviceProviders(Request request) {
        List<JsonObject> providers = new ArrayList<>();
        for (JsonElement element : Store.data("providers.json").getAsJsonArray()) {
            providers.add(element.getAsJsonObject());
        }
        if (!request.get("latitude").isEmpty() && !request.get("longitude").isEmpty()) {
            double latitude = request.getDouble("latitude");
            double longitude = request.getDouble("longitude");
            providers.sort(Comparator.comparingDouble(provider -> distanceKm(latitude, longitude,
                    provider.get("latitude").getAsDouble(), provider.get("longitude").getAsDouble())));
        }
        List<String> tags = new ArrayList<>();
        for (String tag : request.get("tags").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        JsonArray groups = new JsonArray();
        if (tags.isEmpty()) {
            groups.add(group(providers, null));
        } else {
            for (String tag : tags) {
                JsonObject group = group(providers, tag);
                if (group.getAsJsonArray("array").size() > 0) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * One group (models.getServiceProviders.Datum) of the providers with the tag (any, for null).
     */
    private static JsonObject group(List<JsonObject> providers, String tag) {
        JsonArray array = new JsonArray();
        for (JsonObject provider : providers) {
            boolean tagged = tag == null;
            for (JsonElement providerTag : provider.getAsJsonArray("tags")) {
                tagged |= providerTag.getAsString().equalsIgnoreCase(tag);
            }
            if (tagged) {
                JsonObject agent = new JsonObject();
                agent.add("fleet_id", provider.get("fleet_id"));
                agent.add("fleet_name", provider.get("fleet_name"));
                array.add(agent);
            }
        }
        JsonObject group = new JsonObject();
        group.add("array", array);
        return group;
    }

    /**
     * The provider (of providers.json) chosen by the fleet_id of a booking, sent as a list such as
     * "[12]", or null when none is.
     */
    static JsonObject chosenProvider(String fleetIds) {
        try {
            JsonArray ids = new JsonParser().parse(fleetIds).getAsJsonArray();
            for (JsonElement provider : Store.data("providers.json").getAsJsonArray()) {
                if (ids.size() > 0 && provider.getAsJsonObject().get("fleet_id").getAsInt() == ids.get(0).getAsInt()) {
                    return provider.getAsJsonObject();
                }
            }
        } catch (RuntimeException e) {
            // no provider chosen
        }
        return null;
    }

    /**
     * Great-circle distance in kilometres (haversine).
     */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The bill (sub_total, discount, total): of a pending payment (is_pending_payment=1) the user's
     * pending amount, else of the booking sent, the cart's subtotal plus the tolls, read from the
     * tasks' fields (subTotal, tollCharge). A promo sent (promo_id, access_id) is taken off; an
     * unknown or expired one gives {"error": message}.
     */
    private static JsonObject bill(Store.User user, Request request) {
        double subTotal;
        if (request.getInt("is_pending_payment") == 1) {
            subTotal = user.pendingAmount;
        } else {
            Double cart = null;
            double tolls = 0;
            for (String key : new String[]{"pickups", "deliveries", "appointments"}) {
                if (request.get(key).isEmpty()) {
                    continue;
                }
                for (JsonElement task : new JsonParser().parse(request.get(key)).getAsJsonArray()) {
                    JsonElement fields = task.getAsJsonObject().get("template_data");
                    if (fields == null || !fields.isJsonArray()) {
                        continue;
                    }
                    for (JsonElement field : fields.getAsJsonArray()) {
                        String label = field.getAsJsonObject().get("label").getAsString();
                        double value = number(field.getAsJsonObject().get("data"));
                        if (label.equalsIgnoreCase("subTotal") && cart == null) {
                            cart = value;
                        } else if (label.equalsIgnoreCase("tollCharge")) {
                            tolls += value;
                        }
                    }
                }
            }
            subTotal = (cart == null ? 0 : cart) + tolls;
        }
        double discount = 0;
        if (!request.get("promo_id").isEmpty()) {
            JsonObject promo = null;
            for (JsonElement element : Store.data("promos.json").getAsJsonArray()) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("promo_id").getAsString().equals(request.get("promo_id"))
                        && candidate.get("access_id").getAsString().equals(request.get("access_id"))) {
                    promo = candidate;
                }
            }
            JsonObject error = new JsonObject();
            if (promo == null) {
                error.addProperty("error", "This promo is not valid.");
                return error;
            }
            if (expired(promo.get("expiry_datetime_utc").getAsString())) {
                error.addProperty("error", "This promo has expired.");
                return error;
            }
            double value = promo.get("promo_value").getAsDouble();
            switch (promo.get("benefit_type").getAsInt()) {
                case 2:
                    // a free task
                    discount = subTotal;
                    break;
                case 3:
                    discount = subTotal * value / 100;
                    break;
                default:
                    // credits or an amount
                    discount = value;
                    break;
            }
            discount = Math.min(discount, subTotal);
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("sub_total", round(subTotal));
        bill.addProperty("discount", round(discount));
        bill.addProperty("total", round(subTotal - discount));
        return bill;
    }

    private static double number(JsonElement data) {
        try {
            return data == null || data.isJsonNull() ? 0 : Double.parseDouble(data.getAsString());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return 0;
        }
    }

    private static boolean expired(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The methods (models.paymentMethodData.Datum) among the enabled ones sent (the sum of their
     * values): cash, and the user's saved cards.
     */
    private static JsonArray paymentMethods(Store.User user, int enabled) {
        JsonArray methods = new JsonArray();
        if ((enabled & METHOD_CARD) != 0) {
            for (String last4 : savedCards.getOrDefault(user.userId, Collections.emptyList())) {
                JsonObject card = new JsonObject();
                card.addProperty("card_id", cardId(user, last4));
                card.addProperty("payment_method", METHOD_CARD);
                card.addProperty("last4_digits", last4);
                methods.add(card);
            }
        }
        if ((enabled & METHOD_CASH) != 0) {
            JsonObject cash = new JsonObject();
            cash.addProperty("payment_method", METHOD_CASH);
            cash.addProperty("last4_digits", "Cash");
            methods.add(cash);
        }
        return methods;
    }

    private static String cardId(Store.User user, String last4) {
        return "card_" + user.userId + "_" + last4;
    }

    /**
     * The payment stand-in: pays the bill worked out as get_bill_breakdowns does, by cash or by a
     * saved card (card_id). It is declined unless acceptPayments is set; a payment taken is kept in
     * payments and settles the user's pending amount when it paid that.
     */
    private static StubServer.Reply makePayment(Store store, Request request) {
        Store.User user = store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        int method = request.getInt("payment_method");
        if (method == METHOD_CARD) {
            boolean saved = false;
            for (String last4 : savedCards.getOrDefault(user.userId, Collections.emptyList())) {
                saved |= cardId(user, last4).equals(request.get("card_id"));
            }
            if (!saved) {
                return StubServer.Reply.error(201, "Please choose one of your saved cards.");
            }
        } else if (method != METHOD_CASH) {
            return StubServer.Reply.error(400, "Please choose a payment method.");
        }
        JsonObject bill = bill(user, request);
        if (bill.has("error")) {
            return StubServer.Reply.error(201, bill.get("error").getAsString());
        }
        if (!acceptPayments) {
            return StubServer.Reply.error(201, "The payment was declined.");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", store.nextId());
        payment.addProperty("user_id", user.userId);
        payment.addProperty("payment_method", method);
        payment.addProperty("card_id", request.get("card_id"));
        payment.addProperty("promo_id", request.get("promo_id"));
        payment.addProperty("is_pending_payment", request.getInt("is_pending_payment"));
        payment.addProperty("amount", bill.get("total").getAsDouble());
        payments.add(payment);
        if (request.getInt("is_pending_payment") == 1) {
            user.pendingAmount = 0;
        }
        return StubServer.Reply.ok("Payment successful", payment);
    }
}
