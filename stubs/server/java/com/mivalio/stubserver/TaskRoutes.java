/*
 * Part of the stand-in backend (see StubServer): the signed-in user's booked tasks in
 * store.tasks, listed a page of bookings at a time and shown one job at a time; the agent call
 * through the masking service, the PDF export of a task, and the rating of a finished task.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mivalio.stubserver.BookingRoutes.integer;
import static com.mivalio.stubserver.BookingRoutes.text;

class TaskRoutes {

    /**
     * Bookings per page of get_all_tasks; the app asks for the next page at offset + 10.
     */
    private static final int PAGE_SIZE = 10;
    private static final int STATUS_SUCCESSFUL = 2;

    static void register(StubServer server) {
        server.route("get_all_tasks", request -> allTasks(server, request));
        server.route("get_job_details", request -> jobDetails(server, request));
        server.route("set_customer_masking", request -> customerMasking(server, request));
        server.route("export_task_pdf", request -> exportTaskPdf(server, request));
        server.route("rate_task", request -> rateTask(server, request));
    }

    /**
     * The user's bookings, newest first, from the offset sent as "limit": an array per booking
     * (tasks sharing an order_id) of its tasks.
     */
    private static StubServer.Reply allTasks(StubServer server, Request request) {
        Store.User user = server.store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        Map<String, JsonArray> bookings = new LinkedHashMap<>();
        synchronized (server.store) {
            for (int i = server.store.tasks.size() - 1; i >= 0; i--) {
                JsonObject task = server.store.tasks.get(i);
                if (!isOwner(task, user)) {
                    continue;
                }
                String orderId = task.has("order_id") && !task.get("order_id").isJsonNull()
                        ? task.get("order_id").getAsString() : "job" + task.get("job_id").getAsString();
                bookings.computeIfAbsent(orderId, key -> new JsonArray()).add(withFlags(task));
            }
        }
        List<JsonArray> list = new ArrayList<>(bookings.values());
        int offset = Math.max(0, request.getInt("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE_SIZE); i++) {
            page.add(list.get(i));
        }
        return StubServer.Reply.ok(page.size() == 0 ? "No tasks found" : "Tasks", page);
    }

    /**
     * The task of the job id sent, as a one-element array.
     */
    private static StubServer.Reply jobDetails(StubServer server, Request request) {
        Store.User user = server.store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject task = findTask(server, user, request.getInt("job_id"), null);
        if (task == null) {
            return taskNotFound();
        }
        JsonArray data = new JsonArray();
        synchronized (server.store) {
            data.add(withFlags(task));
        }
        return StubServer.Reply.ok("Task details", data);
    }

    /**
     * Connects the customer and the task's agent by phone without either seeing the other's
     * number; there must be an agent with a phone.
     */
    private static StubServer.Reply customerMasking(StubServer server, Request request) {
        Store.User user = server.store.userByToken(request.get("app_access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject task = findTask(server, user, request.getInt("job_id"), null);
        if (task == null) {
            return taskNotFound();
        }
        String fleetPhone = text(task, "fleet_phone");
        if (fleetPhone.isEmpty()) {
            return StubServer.Reply.error(400, "No driver is assigned to this task yet.");
        }
        String fleetName = text(task, "fleet_name");
        // This route only checks that the task has an agent phone and answers with this message;
        // it places no call, whereas number masking connects the customer and the agent by phone
        // without showing either number.
        return StubServer.Reply.ok("You will get a call connecting you to "
                + (fleetName.isEmpty() ? "the driver" : fleetName) + " shortly.", null);
    }

    /**
     * Writes the task's details into a one-page PDF, keeps it and answers with its URL as
     * pdf_task.
     */
    private static StubServer.Reply exportTaskPdf(StubServer server, Request request) {
        Store.User user = server.store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject task = findTask(server, user, request.getInt("job_id"), null);
        if (task == null) {
            return taskNotFound();
        }
        List<String> lines = new ArrayList<>();
        synchronized (server.store) {
            lines.add("Type: " + typeName(integer(task, "job_type")));
            lines.add("Status: " + statusName(integer(task, "job_status")));
            lines.add("Address: " + text(task, "job_address"));
            lines.add("Pickup time: " + text(task, "job_pickup_datetime"));
            lines.add("Delivery time: " + text(task, "job_delivery_datetime"));
            lines.add("Customer: " + text(task, "customer_username"));
            lines.add("Email: " + text(task, "customer_email"));
            lines.add("Phone: " + text(task, "customer_phone"));
            if (!text(task, "fleet_name").isEmpty()) {
                lines.add("Driver: " + text(task, "fleet_name"));
            }
            for (JsonElement element : customFields(task)) {
                JsonObject field = element.getAsJsonObject();
                JsonElement data = field.get("data");
                if (data == null || data.isJsonNull() || (data.isJsonPrimitive() && data.getAsString().isEmpty())) {
                    continue;
                }
                String name = text(field, "display_name").isEmpty() ? text(field, "label").replace('_', ' ') : text(field, "display_name");
                lines.add(name + ": " + (data.isJsonPrimitive() ? data.getAsString() : data.toString()));
            }
        }
        int jobId = integer(task, "job_id");
        byte[] pdf = pdf("Task #" + jobId, lines);
        JsonObject data = new JsonObject();
        data.addProperty("pdf_task", server.keepFile("task_" + jobId + ".pdf", "application/pdf", pdf));
        return StubServer.Reply.ok("The PDF of the task is ready", data);
    }

    /**
     * Keeps the rating (1 to 5), comment and any tip on a successful task, and adds the rating
     * and comment to its custom fields ("rating", "customer_comment") so that its details show
     * them. The task is found by "job_id_2" (its id), else by "job_id" (its hash).
     */
    private static StubServer.Reply rateTask(StubServer server, Request request) {
        Store.User user = server.store.userByToken(request.get("access_token"));
        if (user == null) {
            return StubServer.Reply.sessionExpired();
        }
        JsonObject task = findTask(server, user, request.getInt("job_id_2"), request.get("job_id"));
        if (task == null) {
            return taskNotFound();
        }
        int rating = request.getInt("rating");
        if (rating < 1 || rating > 5) {
            return StubServer.Reply.error(400, "Please give a rating from 1 to 5 stars.");
        }
        String comment = request.get("customer_comment").trim();
        synchronized (server.store) {
            if (integer(task, "job_status") != STATUS_SUCCESSFUL) {
                return StubServer.Reply.error(400, "Only a completed task can be rated.");
            }
            task.addProperty("rating", rating);
            task.addProperty("customer_comment", comment);
            if (!request.get("tip_amount").isEmpty()) {
                task.addProperty("tip_amount", request.getDouble("tip_amount"));
                task.addProperty("tip_type", request.getInt("tip_type"));
            }
            putField(task, "rating", "Rating", "Number", String.valueOf(rating));
            if (!comment.isEmpty()) {
                putField(task, "customer_comment", "Comment", "Text", comment);
            }
        }
        return StubServer.Reply.ok("Thank you for your feedback!", null);
    }

    private static final String[] TYPES = {"Pickup", "Delivery", "Appointment", "Field workforce"};

    private static String typeName(int type) {
        return type >= 0 && type < TYPES.length ? TYPES[type] : "Task";
    }

    private static String statusName(int status) {
        switch (status) {
            case 0:
                return "Assigned";
            case 1:
                return "Started";
            case 2:
                return "Successful";
            case 3:
                return "Failed";
            case 4:
                return "Arrived";
            case 7:
                return "Accepted";
            case 8:
                return "Declined";
            case 9:
                return "Cancelled";
            case 10:
                return "Deleted";
            default:
                return "Unassigned";
        }
    }

    /**
     * A copy of the task with the flags the app reads worked out from its status and agent.
     */
    private static JsonObject withFlags(JsonObject task) {
        JsonObject copy = task.deepCopy();
        int status = integer(task, "job_status");
        boolean completed = status == 2 || status == 3 || status == 8 || status == 9 || status == 10;
        copy.addProperty("is_completed", completed ? 1 : 0);
        copy.addProperty("is_task_successful", status == STATUS_SUCCESSFUL ? 1 : 0);
        copy.addProperty("is_task_canceled", status == 9 ? 1 : 0);
        copy.addProperty("is_job_unassigned", status == 6 ? 1 : 0);
        copy.addProperty("is_call_btn_enabled", !completed && !text(task, "fleet_phone").isEmpty() ? 1 : 0);
        return copy;
    }

    private static JsonObject findTask(StubServer server, Store.User user, int jobId, String jobHash) {
        synchronized (server.store) {
            for (JsonObject task : server.store.tasks) {
                if (isOwner(task, user) && ((jobId != 0 && integer(task, "job_id") == jobId)
                        || (jobHash != null && !jobHash.isEmpty() && jobHash.equals(text(task, "job_hash"))))) {
                    return task;
                }
            }
        }
        return null;
    }

    private static boolean isOwner(JsonObject task, Store.User user) {
        return integer(task, "vendor_id") == user.vendorId;
    }

    private static JsonArray customFields(JsonObject task) {
        if (!task.has("fields") || !task.get("fields").isJsonObject()) {
            task.add("fields", new JsonObject());
        }
        JsonObject fields = task.getAsJsonObject("fields");
        if (!fields.has("custom_field") || !fields.get("custom_field").isJsonArray()) {
            fields.add("custom_field", new JsonArray());
        }
        return fields.getAsJsonArray("custom_field");
    }

    /**
     * Sets the read-only custom field with the label, adding it when the task has none.
     */
    private static void putField(JsonObject task, String label, String displayName, String dataType, String data) {
        JsonArray fields = customFields(task);
        JsonObject field = null;
        for (JsonElement element : fields) {
            if (label.equals(text(element.getAsJsonObject(), "label"))) {
                field = element.getAsJsonObject();
            }
        }
        if (field == null) {
            field = new JsonObject();
            fields.add(field);
        }
        field.addProperty("label", label);
        field.addProperty("display_name", displayName);
        field.addProperty("data_type", dataType);
        field.addProperty("app_side", "0");
        field.addProperty("required", 0);
        field.addProperty("data", data);
    }

    private static StubServer.Reply taskNotFound() {
        return StubServer.Reply.error(404, "Task not found");
    }

    /**
     * A one-page PDF (A4) of a title and lines of text in Helvetica; lines are wrapped at 90
     * characters and what does not fit on the page is left out.
     */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder content = new StringBuilder();
        content.append("BT\n/F1 18 Tf\n50 790 Td\n(").append(escape(title)).append(") Tj\n");
        content.append("/F1 11 Tf\n15 TL\nT*\n");
        int room = 48;
        for (String line : lines) {
            String rest = line;
            do {
                String part = rest.length() > 90 ? rest.substring(0, 90) : rest;
                rest = rest.substring(part.length());
                if (room-- > 0) {
                    content.append("T* (").append(escape(part)).append(") Tj\n");
                }
            } while (!rest.isEmpty());
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                null
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] != null) {
                write(out, objects[i] + "\n");
            } else {
                write(out, "<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "endstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format("%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    /**
     * Text for a PDF string: backslash and parentheses escaped, characters outside Latin-1 as '?'.
     */
    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                escaped.append('\\').append(c);
            } else if (c < 32 || c > 255) {
                escaped.append(c == '\t' ? ' ' : '?');
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
