package com.mivalio.mapfiles;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.jungleworks.DirectionData;
import com.mivalio.models.jungleworks.DistanceMatrix;
import com.mivalio.models.jungleworks.PlaceData;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.retrofit2.CommonParamJson;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.placeapi.ApiCallBack;
import com.mivalio.utility.placeapi.AutoComplete;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls of the maps service (reverse geocoding, place search) and the parameters and units of its
 * distance and direction calls. The service gives distances in metres and durations in seconds.
 */
public class MapUtils {

    /**
     * The international mile. For example, 5000 m gives 5000 / 1609.344 = 3.107, shown as "3.11".
     */
    private static final double METRES_PER_MILE = 1609.344;
    /**
     * The status inside the answer's body, checked apart from the HTTP status.
     */
    private static final int STATUS_OK = 200;

    /**
     * Adds the maps service's key to the parameters.
     */
    public static CommonParamJson.Builder getJungleMapParams(Context context, CommonParamJson.Builder builder) {
        // The service expects its key under the name fm_token.
        return builder.add("fm_token", Dependencies.getMapConfig(context).getJungleMap().getAndroidFmKey());
    }

    /**
     * Looks up the address at the position. The prediction handed back holds that address and
     * the position asked about.
     */
    public static void getAddressFromJungleMapApi(Context context, final LatLng latLng, final ApiCallBack<AutoComplete.Predictions> callBack) {
        CommonParamJson.Builder params = new CommonParamJson.Builder()
                .add("lat", latLng.latitude)
                .add("lng", latLng.longitude);
        RestClient.getJungleMapsApi().getJungleMapsReverseGeocodeApi(getJungleMapParams(context, params).build().getMap())
                .enqueue(new MapsCallback(callBack) {
                    @Override
                    void success(BaseModel baseModel) {
                        PlaceData place = baseModel.toResponseModel(PlaceData.class);
                        // The prediction carries the position asked about, not a position from the
                        // answer, so the pin stays where the user put it.
                        callBack.onDataObtained(new AutoComplete.Predictions(place.getPlaceId(), place.getAddress(), latLng));
                    }
                });
    }

    /**
     * Searches the places whose name matches the text; each prediction holds the place's address
     * and coordinates.
     */
    public static void getPlacesFromJungleMapApi(Context context, String input, final ApiCallBack<AutoComplete> callBack) {
        CommonParamJson.Builder params = new CommonParamJson.Builder()
                .add("input", input);
        RestClient.getJungleMapsApi().getJungleMapsAutoCompleteApi(getJungleMapParams(context, params).build().getMap())
                .enqueue(new MapsCallback(callBack) {
                    @Override
                    void success(BaseModel baseModel) {
                        List<AutoComplete.Predictions> predictions = new ArrayList<>();
                        // An empty array gives an empty prediction list rather than a failure.
                        for (PlaceData place : baseModel.toResponseModel(PlaceData[].class)) {
                            predictions.add(new AutoComplete.Predictions(place.getPlaceId(), place.getAddress(), place.getLatLng()));
                        }
                        AutoComplete autoComplete = new AutoComplete();
                        autoComplete.setPredictions(predictions);
                        callBack.onDataObtained(autoComplete);
                    }
                });
    }

    /**
     * The stops of the booking as way points for the matrix call: the pickups, then the
     * deliveries, with the layout type (the caller adds the key).
     */
    public static CommonParamJson.Builder getDistanceFromMatrixWayPoint(Context context, CommonParamJson.Builder builder,
                                                                        ArrayList<JobDetails> pickups, ArrayList<JobDetails> deliveries, int layoutType) {
        // Unlike the direction call, no key is added here. The caller adds it with
        // getJungleMapParams.
        return builder.add("points", getWayPoints(pickups, deliveries))
                .add("layout_type", layoutType);
    }

    /**
     * The stops of the booking as way points for the direction call: the pickups, then the
     * deliveries, with the layout type, whether alternative routes are wanted, and the key.
     */
    public static CommonParamJson.Builder getDistanceFromDirectionWayPoint(Context context, CommonParamJson.Builder builder,
                                                                           ArrayList<JobDetails> pickups, ArrayList<JobDetails> deliveries,
                                                                           int layoutType, boolean alternatives) {
        builder.add("points", getWayPoints(pickups, deliveries))
                .add("layout_type", layoutType)
                .add("alternatives", alternatives);
        // The key is added last, onto the same builder, which is then returned.
        return getJungleMapParams(context, builder);
    }

    /**
     * The distance of the direction call's first route in miles; "" when there is no route.
     */
    public static String getDistanceFromDirectionWayPoint(DirectionData.Data data) {
        // Only the first route counts. Alternatives asked for are ignored here.
        if (data == null || data.getRoutes().isEmpty()) {
            return "";
        }
        return toMiles(data.getRoutes().get(0).getDistance());
    }

    /**
     * The duration of the direction call's first route in minutes; "" when there is no route.
     */
    public static String getDurationFromDirectionWayPoint(DirectionData.Data data) {
        if (data == null || data.getRoutes().isEmpty()) {
            return "";
        }
        return toMinutes(data.getRoutes().get(0).getDuration());
    }

    /**
     * The distance in miles: of the single origin and destination, or of all the legs added up;
     * "" when the answer had neither.
     */
    public static String getDistanceInMiles(DistanceMatrix distanceMatrix) {
        // A single origin and destination answer takes precedence over any routes.
        if (distanceMatrix.getData() != null) {
            return toMiles(distanceMatrix.getData().getDistance());
        }
        if (distanceMatrix.getRoutes() == null || distanceMatrix.getRoutes().isEmpty()) {
            return "";
        }
        // The legs are summed before converting. For example, 3000 m + 2000 m = 5000 m, shown as
        // "3.11".
        double metres = 0;
        for (DistanceMatrix.Route route : distanceMatrix.getRoutes()) {
            metres += route.getDistance();
        }
        return toMiles(metres);
    }

    /**
     * The duration in minutes: of the single origin and destination, or of all the legs added
     * up; "" when the answer had neither.
     */
    public static String getDurationInMinutes(DistanceMatrix distanceMatrix) {
        if (distanceMatrix.getData() != null) {
            return toMinutes(distanceMatrix.getData().getDuration());
        }
        if (distanceMatrix.getRoutes() == null || distanceMatrix.getRoutes().isEmpty()) {
            return "";
        }
        // For example, 600 s + 330 s = 930 s, which is 15.5 minutes, shown as "16".
        double seconds = 0;
        for (DistanceMatrix.Route route : distanceMatrix.getRoutes()) {
            seconds += route.getDuration();
        }
        return toMinutes(seconds);
    }

    private static JSONArray getWayPoints(ArrayList<JobDetails> pickups, ArrayList<JobDetails> deliveries) {
        JSONArray points = new JSONArray();
        List<JobDetails> stops = new ArrayList<>();
        // A null list counts as no stops. Pickups always come before deliveries.
        if (pickups != null) {
            stops.addAll(pickups);
        }
        if (deliveries != null) {
            stops.addAll(deliveries);
        }
        try {
            for (JobDetails stop : stops) {
                JSONObject point = new JSONObject();
                // Coordinates are sent as strings, not numbers.
                point.put("lat", String.valueOf(stop.getLatitude()));
                point.put("lng", String.valueOf(stop.getLongitude()));
                points.put(point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return points;
    }

    private static String toMiles(double metres) {
        // Locale.ENGLISH keeps a dot as the decimal separator on every device, with two decimals,
        // so 1609.344 m gives "1.00".
        return String.format(Locale.ENGLISH, "%.2f", metres / METRES_PER_MILE);
    }

    private static String toMinutes(double seconds) {
        // Rounds half up to the nearest minute: 89 s gives "1", 90 s gives "2", and under 30 s
        // gives "0".
        return String.valueOf(Math.round(seconds / 60));
    }

    /**
     * Hands the maps service's answer to success when its status is 200, and anything else to
     * the callback's onFailure with a message.
     */
    private abstract static class MapsCallback implements Callback<BaseModel> {

        /**
         * Only failures go through this reference. Each success hands its typed result to the
         * callback it captured itself.
         */
        private final ApiCallBack<?> callBack;

        MapsCallback(ApiCallBack<?> callBack) {
            this.callBack = callBack;
        }

        abstract void success(BaseModel baseModel);

        @Override
        public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
            BaseModel baseModel = response.body();
            // For an HTTP error or an empty body, the message is the HTTP reason phrase, which may
            // be empty.
            if (!response.isSuccessful() || baseModel == null) {
                callBack.onFailure(response.message());
            } else if (baseModel.getStatus() != STATUS_OK) {
                // The service refused the call. Its own message explains why.
                callBack.onFailure(baseModel.getMessage());
            } else {
                success(baseModel);
            }
        }

        @Override
        public void onFailure(Call<BaseModel> call, Throwable t) {
            // A throwable without a message is reported as "null" rather than a null string.
            callBack.onFailure(String.valueOf(t.getMessage()));
        }
    }
}
