/*
 * Part of the stand-in backend (see StubServer): the checkout's calls. A booking keeps one task
 * per pickup, delivery or appointment sent in store.tasks (all sharing one order_id; a repeating
 * booking also its rule_id and schedule); the fields of a delivery type come from
 * templates.json; the price of a booking, its tolls, from pricing.json.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

class BookingRoutes {

    /**
     * Constants.TaskType values.
     */
    private static final int TYPE_PICKUP = 0;
    private static final int TYPE_DELIVERY = 1;
    private static final int TYPE_APPOINTMENT = 2;
    private static final int TYPE_MOBILE_WORKFORCE = 3;
    /**
     * Constants.TaskStatus value of a task no agent has yet.
     */
    private static final int STATUS_UNASSIGNED = 6;
    private static final String[] TASK_KEYS = {"pickups", "deliveries", "appointments"};

    static void register(StubServer server) {
        server.route("create_task_via_vendor", request -> createTask(server, request));
        server.route("create_recurring_task_via_vendor", request -> createRecurringTask(server, request));
        server.route("get_custom_fields_for_template", request -> customFieldsForTemplate(server, request));
        server.route("send_payment_for_task", request -> sendPaymentForTask(server, request));
    }

    /**
     * Books the tasks of the params (pickups, deliveries and appointments, each a JSON array).
     */
    private static StubServer.Reply createTask(StubServer server, Request request) {
        Store.User user = user(server, request.get("access_token"), request.get("app_access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject params = new JsonObject();
        request.params.forEach(params::addProperty);
        return book(server, user, params, null, "Your booking is confirmed.");
    }

    /**
     * Books the tasks of task_body (the same params as a single booking, flattened to text) with
     * the schedule sent: cycle (0 daily, 1 weekly, 2 monthly), cycle_def (the weekdays), start_date,
     * end_date and, when it ends after a number of them, occurences.
     */
    private static StubServer.Reply createRecurringTask(StubServer server, Request request) {
        JsonObject body = new JsonParser().parse(request.get("task_body").isEmpty() ? "{}" : request.get("task_body")).getAsJsonObject();
        Store.User user = user(server, request.get("app_access_token"), text(body, "access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        if (request.get("start_date").isEmpty() || request.get("end_date").isEmpty()) {
            return StubServer.Reply.error(400, "Please set when the repeat starts and ends.");
        }
        JsonObject schedule = new JsonObject();
        schedule.addProperty("rule_id", server.store.nextId());
        schedule.addProperty("cycle", request.getInt("cycle"));
        schedule.add("cycle_def", new JsonParser().parse(request.get("cycle_def").isEmpty() ? "{}" : request.get("cycle_def")));
        schedule.addProperty("start_date", request.get("start_date"));
        schedule.addProperty("end_date", request.get("end_date"));
        if (!request.get("occurences").isEmpty()) {
            schedule.addProperty("occurences", request.getInt("occurences"));
        }
        return book(server, user, body, schedule, "Your repeating booking is confirmed.");
    }

    /**
     * Keeps one task per task sent; every task must have an address, a phone number and a time.
     */
    private static StubServer.Reply book(StubServer server, Store.User user, JsonObject params, JsonObject schedule, String message) {
        List<JsonObject> tasks = new ArrayList<>();
        String orderId = String.valueOf(server.store.nextId());
        for (String key : TASK_KEYS) {
            for (JsonElement element : taskArray(params, key)) {
                JsonObject sent = element.getAsJsonObject();
                if (text(sent, "address").isEmpty()) {
                    return StubServer.Reply.error(400, "Please enter the address.");
                }
                if (text(sent, "phone").isEmpty()) {
                    return StubServer.Reply.error(400, "A phone number is required.");
                }
                if (text(sent, "time").isEmpty() && text(sent, "start_time").isEmpty()) {
                    return StubServer.Reply.error(400, "Please choose the time.");
                }
                tasks.add(task(server, user, params, key, sent, orderId, schedule));
            }
        }
        if (tasks.isEmpty()) {
            return StubServer.Reply.error(400, "Please add the pickup or delivery details.");
        }
        JsonArray jobIds = new JsonArray();
        synchronized (server.store) {
            for (JsonObject task : tasks) {
                server.store.tasks.add(task);
                jobIds.add(task.get("job_id"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.add("job_ids", jobIds);
        if (schedule != null) {
            data.add("rule_id", schedule.get("rule_id"));
        }
        return StubServer.Reply.ok(message, data);
    }

    /**
     * A stored task (models.taskdetails.TaskData) from one task sent, owned by the user's vendor id.
     */
    private static JsonObject task(StubServer server, Store.User user, JsonObject params, String key, JsonObject sent,
                                   String orderId, JsonObject schedule) {
        JsonObject task = new JsonObject();
        int jobId = server.store.nextId();
        int jobType = key.equals("pickups") ? TYPE_PICKUP : key.equals("deliveries") ? TYPE_DELIVERY
                : integer(params, "layout_type") == 2 ? TYPE_MOBILE_WORKFORCE : TYPE_APPOINTMENT;
        task.addProperty("job_id", jobId);
        task.addProperty("job_hash", UUID.randomUUID().toString().replace("-", ""));
        task.addProperty("order_id", orderId);
        task.addProperty("vendor_id", user.vendorId);
        task.addProperty("job_type", jobType);
        task.addProperty("job_status", STATUS_UNASSIGNED);
        task.addProperty("job_vertical", integer(params, "vertical"));
        task.addProperty("form_id", integer(params, "form_id"));
        task.addProperty("job_description", text(params, "job_description"));
        task.addProperty("job_address", text(sent, "address"));
        task.addProperty("job_latitude", number(sent, "latitude"));
        task.addProperty("job_longitude", number(sent, "longitude"));
        boolean isAppointment = jobType == TYPE_APPOINTMENT || jobType == TYPE_MOBILE_WORKFORCE;
        task.addProperty("job_pickup_datetime", text(sent, isAppointment ? "start_time" : "time"));
        task.addProperty("job_delivery_datetime", text(sent, isAppointment ? "end_time" : "time"));
        task.addProperty("customer_username", text(sent, "name"));
        task.addProperty("customer_email", text(sent, "email"));
        task.addProperty("customer_phone", text(sent, "phone"));
        task.addProperty("customer_task_otp", 0);
        task.addProperty("template_name", text(sent, "template_name"));
        for (String fleetKey : new String[]{"fleet_id", "fleet_name", "fleet_phone", "fleet_image", "fleet_notes"}) {
            task.addProperty(fleetKey, "");
        }
        JsonObject provider = PaymentRoutes.chosenProvider(text(params, "fleet_id"));
        if (provider != null) {
            task.addProperty("fleet_id", provider.get("fleet_id").getAsString());
            task.addProperty("fleet_name", provider.get("fleet_name").getAsString());
        }
        JsonObject fields = new JsonObject();
        fields.add("custom_field", sent.has("template_data") && sent.get("template_data").isJsonArray()
                ? sent.get("template_data").deepCopy() : new JsonArray());
        task.add("fields", fields);
        task.add("ref_images", sent.has("ref_images") && sent.get("ref_images").isJsonArray()
                ? sent.get("ref_images").deepCopy() : new JsonArray());
        JsonObject created = new JsonObject();
        created.addProperty("type", "state_changed");
        created.addProperty("description", "Task created by " + (text(sent, "name").isEmpty() ? user.firstName : text(sent, "name")));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        created.addProperty("creation_datetime", utc.format(new Date()));
        JsonArray history = new JsonArray();
        history.add(created);
        task.add("task_history", history);
        task.add("fleet_movement", new JsonArray());
        if (schedule != null) {
            task.add("rule_id", schedule.get("rule_id"));
            task.add("schedule", schedule.deepCopy());
        }
        return task;
    }

    /**
     * The items of the delivery type (template_name) in templates.json.
     */
    private static StubServer.Reply customFieldsForTemplate(StubServer server, Request request) {
        if (server.store.userByToken(request.get("access_token")) == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject templates = Store.data("templates.json").getAsJsonObject();
        JsonElement items = templates.get(request.get("template_name"));
        if (items == null || !items.isJsonArray()) {
            return StubServer.Reply.error(400, "There is no delivery type " + request.get("template_name") + ".");
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return StubServer.Reply.ok("Delivery type", data);
    }

    /**
     * The price of the booking sent (SendPaymentTask.Data): with is_toll_required, a toll for each
     * delivery (toll_taxes, in order) of pricing.json's base plus its rate per km of the distance
     * from the first pickup; the cart's subtotal (the tasks' subTotal field) and the total with
     * the tolls.
     */
    private static StubServer.Reply sendPaymentForTask(StubServer server, Request request) {
        if (user(server, request.get("access_token"), request.get("app_access_token")) == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject params = new JsonObject();
        request.params.forEach(params::addProperty);
        JsonArray pickups = taskArray(params, "pickups");
        JsonArray deliveries = taskArray(params, "deliveries");
        JsonArray appointments = taskArray(params, "appointments");
        if (pickups.size() + deliveries.size() + appointments.size() == 0) {
            return StubServer.Reply.error(400, "Please add the pickup or delivery details.");
        }
        double subTotal = 0;
        for (JsonArray tasks : new JsonArray[]{pickups, deliveries, appointments}) {
            for (JsonElement task : tasks) {
                JsonElement fields = task.getAsJsonObject().get("template_data");
                if (fields != null && fields.isJsonArray()) {
                    for (JsonElement field : fields.getAsJsonArray()) {
                        if ("subTotal".equalsIgnoreCase(text(field.getAsJsonObject(), "label")) && subTotal == 0) {
                            subTotal = number(field.getAsJsonObject(), "data");
                        }
                    }
                }
            }
        }
        JsonArray tollTaxes = new JsonArray();
        double tolls = 0;
        if (request.getInt("is_toll_required") == 1 && pickups.size() > 0) {
            JsonObject pricing = Store.data("pricing.json").getAsJsonObject();
            JsonObject from = pickups.get(0).getAsJsonObject();
            for (JsonElement element : deliveries) {
                JsonObject to = element.getAsJsonObject();
                double km = PaymentRoutes.distanceKm(number(from, "latitude"), number(from, "longitude"),
                        number(to, "latitude"), number(to, "longitude"));
                double toll = round(pricing.get("toll_base").getAsDouble() + km * pricing.get("toll_per_km").getAsDouble());
                tollTaxes.add(toll);
                tolls += toll;
            }
        }
        JsonObject data = new JsonObject();
        data.add("toll_taxes", tollTaxes);
        data.addProperty("sub_total", round(subTotal));
        data.addProperty("total", round(subTotal + tolls));
        return StubServer.Reply.ok("Price", data);
    }

    /**
     * The user of the first token that belongs to one.
     */
    private static Store.User user(StubServer server, String... tokens) {
        for (String token : tokens) {
            Store.User user = token == null || token.isEmpty() ? null : server.store.userByToken(token);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /**
     * The tasks under the key, sent as a JSON array or as the text of one.
     */
    private static JsonArray taskArray(JsonObject params, String key) {
        JsonElement value = params.get(key);
        if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
            value = new JsonParser().parse(value.getAsString());
        }
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static double number(JsonObject object, String key) {
        try {
            return Double.parseDouble(text(object, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int integer(JsonObject object, String key) {
        return (int) number(object, key);
    }

    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
