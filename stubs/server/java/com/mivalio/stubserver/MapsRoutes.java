/*
 * Part of the stand-in backend (see StubServer): the maps service. Routes, distances and times are
 * computed from the coordinates sent (great-circle distance in metres, time in seconds at a fixed
 * speed, a straight path); addresses come from the places in gazetteer.json (the nearest place for
 * a position, the places whose name matches for a search).
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MapsRoutes {

    private static final double EARTH_RADIUS_METRES = 6371000;
    /**
     * The fixed travel speed, 40 km/h, in metres per second.
     */
    private static final double SPEED_METRES_PER_SECOND = 40000 / 3600.0;
    /**
     * A position farther than this from every place has no address.
     */
    private static final double MAX_ADDRESS_DISTANCE_METRES = 50000;
    /**
     * Points drawn along each straight leg of a route.
     */
    private static final int STEPS_PER_LEG = 10;

    static void register(StubServer server) {
        server.route("maps/directions", MapsRoutes::directions);
        server.route("maps/distance_matrix", MapsRoutes::distanceMatrix);
        server.route("maps/matrix", MapsRoutes::matrix);
        server.route("maps/reverse_geocode", MapsRoutes::reverseGeocode);
        server.route("maps/autocomplete", MapsRoutes::autocomplete);
    }

    /**
     * One route through the points in order: its length, time and straight path.
     */
    private static StubServer.Reply directions(Request request) {
        List<double[]> points = points(request);
        if (points.size() < 2) {
            return StubServer.Reply.error(400, "At least two points are needed");
        }
        double distance = 0;
        JsonArray path = new JsonArray();
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1);
            double[] to = points.get(i);
            distance += distance(from, to);
            for (int step = 0; step < STEPS_PER_LEG; step++) {
                double fraction = step / (double) STEPS_PER_LEG;
                path.add(point(from[0] + (to[0] - from[0]) * fraction, from[1] + (to[1] - from[1]) * fraction));
            }
        }
        double[] last = points.get(points.size() - 1);
        path.add(point(last[0], last[1]));
        JsonObject route = leg(distance);
        route.add("points", path);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject data = new JsonObject();
        data.add("routes", routes);
        return StubServer.Reply.ok("Directions", data);
    }

    /**
     * The length and time from the origin to the destination.
     */
    private static StubServer.Reply distanceMatrix(Request request) {
        for (String key : new String[]{"originlatitude", "originlongitude", "destinationlatitude", "destinationlongitude"}) {
            if (request.get(key).isEmpty()) {
                return StubServer.Reply.error(400, "Missing " + key);
            }
        }
        double[] origin = {request.getDouble("originlatitude"), request.getDouble("originlongitude")};
        double[] destination = {request.getDouble("destinationlatitude"), request.getDouble("destinationlongitude")};
        return StubServer.Reply.ok("Distance", leg(distance(origin, destination)));
    }

    /**
     * The length and time of each leg between consecutive points.
     */
    private static StubServer.Reply matrix(Request request) {
        List<double[]> points = points(request);
        if (points.size() < 2) {
            return StubServer.Reply.error(400, "At least two points are needed");
        }
        JsonArray legs = new JsonArray();
        for (int i = 1; i < points.size(); i++) {
            legs.add(leg(distance(points.get(i - 1), points.get(i))));
        }
        return StubServer.Reply.ok("Matrix", legs);
    }

    /**
     * The address of the place nearest to lat, lng.
     */
    private static StubServer.Reply reverseGeocode(Request request) {
        if (request.get("lat").isEmpty() || request.get("lng").isEmpty()) {
            return StubServer.Reply.error(400, "Missing lat or lng");
        }
        double[] position = {request.getDouble("lat"), request.getDouble("lng")};
        JsonArray places = Store.data("gazetteer.json").getAsJsonArray();
        int nearest = -1;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.size(); i++) {
            JsonObject place = places.get(i).getAsJsonObject();
            double distance = distance(position, new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()});
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        if (nearest < 0 || nearestDistance > MAX_ADDRESS_DISTANCE_METRES) {
            return StubServer.Reply.error(404, "No address found near " + position[0] + "," + position[1]);
        }
        return StubServer.Reply.ok("Address", place(places.get(nearest).getAsJsonObject(), nearest));
    }

    /**
     * The places whose name holds the input, those starting with it first.
     */
    private static StubServer.Reply autocomplete(Request request) {
        String input = request.get("input").trim().toLowerCase(Locale.ENGLISH);
        JsonArray places = Store.data("gazetteer.json").getAsJsonArray();
        JsonArray starting = new JsonArray();
        JsonArray containing = new JsonArray();
        if (!input.isEmpty()) {
            for (int i = 0; i < places.size(); i++) {
                JsonObject place = places.get(i).getAsJsonObject();
                String name = place.get("name").getAsString().toLowerCase(Locale.ENGLISH);
                if (name.startsWith(input)) {
                    starting.add(place(place, i));
                } else if (name.contains(input)) {
                    containing.add(place(place, i));
                }
            }
        }
        starting.addAll(containing);
        return StubServer.Reply.ok("Places", starting);
    }

    /**
     * A place as the app reads it: id, full address (name first), lat and lng.
     */
    private static JsonObject place(JsonObject place, int index) {
        JsonObject json = new JsonObject();
        json.addProperty("place_id", "place_" + index);
        json.addProperty("address", place.get("name").getAsString() + ", " + place.get("address").getAsString());
        json.add("lat", place.get("lat"));
        json.add("lng", place.get("lng"));
        return json;
    }

    /**
     * The "points" of the request, each {lat, lng} given as numbers or as text.
     */
    private static List<double[]> points(Request request) {
        List<double[]> points = new ArrayList<>();
        JsonElement array = request.json.get("points");
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                JsonObject point = element.getAsJsonObject();
                points.add(new double[]{point.get("lat").getAsDouble(), point.get("lng").getAsDouble()});
            }
        }
        return points;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        return point;
    }

    /**
     * A leg's length in whole metres and its time in whole seconds at the fixed speed.
     */
    private static JsonObject leg(double metres) {
        JsonObject leg = new JsonObject();
        leg.addProperty("distance", Math.round(metres));
        leg.addProperty("duration", Math.round(metres / SPEED_METRES_PER_SECOND));
        return leg;
    }

    /**
     * The great-circle (haversine) distance in metres between two {lat, lng} in degrees.
     */
    private static double distance(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
