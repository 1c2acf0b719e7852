package com.mivalio.appdata;

import android.content.Context;

import com.mivalio.BuildConfig;

/**
 * Build mode and server addresses. Every base URL comes from one setting, the system property
 * {@value #SERVER_PROPERTY}, which defaults to this machine.
 */
public class Config {

    public static final String SERVER_PROPERTY = "app.server.url";
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    /**
     * The app server's base URL, ending in "/".
     */
    public static String getServerUrl(Context context) {
        // The context is not used; the URL comes only from the system property.
        return getBaseUrl();
    }

    /**
     * Base URL of the service that tells the caller's country.
     */
    public static String getGeoUrl() {
        return getBaseUrl() + "geo/";
    }

    /**
     * Base URL of the maps service: directions, distances, geocoding and place search.
     */
    public static String getMapsUrl() {
        return getBaseUrl() + "maps/";
    }

    /**
     * Names the server the app talks to, for the debug label.
     */
    public static String getCurrentAppModeName(Context context) {
        // The label is the base URL itself.
        return getBaseUrl();
    }

    public static void setServerUrl(String url) {
        // Stored with a trailing slash, so paths can be appended directly.
        System.setProperty(SERVER_PROPERTY, url.endsWith("/") ? url : url + "/");
    }

    private static String getBaseUrl() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }
}
