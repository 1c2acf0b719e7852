package com.mivalio.utility.placeapi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found for a search text or a position: a list of predictions, each an address with
 * its place id and, once known, its coordinates.
 */
public class AutoComplete {

    /**
     * Starts empty, and setPredictions turns null into an empty list, so getPredictions never
     * returns null.
     */
    private List<Predictions> predictions = new ArrayList<>();

    public List<Predictions> getPredictions() {
        return predictions;
    }

    public void setPredictions(List<Predictions> predictions) {
        this.predictions = predictions == null ? new ArrayList<>() : predictions;
    }

    /**
     * One place: the address shown to the user, the place id it was found under and its
     * coordinates (null until resolved).
     */
    public static class Predictions {

        private String placeId;
        private String address;
        private LatLng latlng;

        public Predictions() {
        }

        /**
         * This constructor leaves placeId null.
         */
        public Predictions(String address, LatLng latlng) {
            this.address = address;
            this.latlng = latlng;
        }

        public Predictions(String placeId, String address, LatLng latlng) {
            this.placeId = placeId;
            this.address = address;
            this.latlng = latlng;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LatLng getLatlng() {
            return latlng;
        }

        /**
         * The address, so that a list adapter can show a prediction as it is.
         */
        @Override
        public String toString() {
            // A null address shows as an empty row rather than the word "null", since ArrayAdapter
            // displays toString.
            return address == null ? "" : address;
        }
    }
}
