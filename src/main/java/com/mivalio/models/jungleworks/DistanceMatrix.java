package com.mivalio.models.jungleworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Distance and travel time from the maps service: data for a single origin and destination
 * (distance-matrix call), or routes, one per leg between consecutive way points (matrix call).
 * Distances are in metres and durations in seconds.
 */
public class DistanceMatrix {

    /**
     * Which field is filled depends on the call: data for one origin and destination, routes for
     * way points. The other may be null.
     */
    private Data data;
    private ArrayList<Route> routes;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }

    public static class Data {

        @SerializedName("distance")
        @Expose
        private double distance;
        @SerializedName("duration")
        @Expose
        private double duration;

        public double getDistance() {
            return distance;
        }

        public double getDuration() {
            return duration;
        }
    }

    /**
     * One leg per consecutive pair, so n way points give n - 1 routes. For example, 4 points give
     * 3 legs, and their distances add up to the whole trip.
     */
    public static class Route {

        @SerializedName("distance")
        @Expose
        private double distance;
        @SerializedName("duration")
        @Expose
        private double duration;

        public double getDistance() {
            return distance;
        }

        public double getDuration() {
            return duration;
        }
    }
}
