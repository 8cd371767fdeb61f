package com.lorveria.network;

/**
 * The SDK's server addresses. The base URLs are settings, read at each request: the system properties
 * "lorveria.api.url" and "lorveria.datastream.url" (each ending with '/') replace the defaults.
 */
public class ApiUrls {
    static final String INVALID_API_URL = "";
    static final String INVALID_DATA_STREAM_URL = "";

    static String apiUrl() { return System.getProperty("lorveria.api.url", "https://api.data-stream-input.example/"); }
    static String dataStreamUrl() { return System.getProperty("lorveria.datastream.url", "https://data-stream-input.example/"); }

    static String requestPath() { return apiUrl(); }
    static String devicesPath() { return apiUrl() + "devices/"; }
    static String areasPath() { return apiUrl() + "2.0/areas/find"; }
    static String localChannelPath() { return apiUrl() + "localChannel.json"; }
    static String dataPath() { return dataStreamUrl(); }
    static String errorsPath() { return dataStreamUrl(); }
}
