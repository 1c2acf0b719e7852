package com.mivalio.models.jungleworks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Directions from the maps service. Distances are in metres and durations in seconds.
 */
public class DirectionData {

    /**
     * The outer class has no fields; the response is read into this nested type.
     */
    public static class Data {

        @SerializedName("routes")
        @Expose
        private List<Route> routes = new ArrayList<>();

        public List<Route> getRoutes() {
            return routes;
        }

        /**
         * The path of the first route as polyline options; empty when there is no route. The
         * context is not needed for this.
         */
        public PolylineOptions getPolyLine(Context context) {
            // A new options object on each call. Only points are set, so colour and width keep the
            // library's defaults.
            PolylineOptions polylineOptions = new PolylineOptions();
            // Only the first route is drawn; any later routes are ignored.
            if (!routes.isEmpty()) {
                // Points are added in list order, which is the order the line joins them.
                for (Point point : routes.get(0).getPoints()) {
                    polylineOptions.add(new LatLng(point.getLat(), point.getLng()));
                }
            }
            return polylineOptions;
        }
    }

    /**
     * One route through all the way points, with its total distance and duration.
     */
    public static class Route {

        /**
         * Totals for the whole route. For example, 2500 is 2.5 km and 600 is 10 minutes.
         */
        @SerializedName("distance")
        @Expose
        private double distance;
        @SerializedName("duration")
        @Expose
        private double duration;
        /**
         * A missing points key leaves an empty list, so the polyline then has no points.
         */
        @SerializedName("points")
        @Expose
        private List<Point> points = new ArrayList<>();

        public double getDistance() {
            return distance;
        }

        public double getDuration() {
            return duration;
        }

        public List<Point> getPoints() {
            return points;
        }
    }

    public static class Point {

        @SerializedName("lat")
        @Expose
        private double lat;
        @SerializedName("lng")
        @Expose
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
