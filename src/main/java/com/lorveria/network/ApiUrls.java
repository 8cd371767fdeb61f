package com.lorveria.network;

/**
 * The SDK's server addresses. The base URLs are settings: the system properties
 * "lorveria.api.url" and "lorveria.datastream.url" (each ending with '/') replace the defaults.
 */
public class ApiUrls {
    static final String INVALID_API_URL = "";
    static final String INVALID_DATA_STREAM_URL = "";

    static final String API_URL = System.getProperty("lorveria.api.url", "https://api.data-stream-input.example/");
    static final String DATA_STREAM_URL = System.getProperty("lorveria.datastream.url", "https://data-stream-input.example/");

    static final String requestPath = API_URL;
    static final String devicesPath = API_URL + "devices/";
    static final String areasPath = API_URL + "2.0/areas/find";
    static final String localChannelPath = API_URL + "localChannel.json";
    static final String dataPath = DATA_STREAM_URL;
    static final String errorsPath = DATA_STREAM_URL;
}
