/*
 * Static helpers used to build API requests. They choose the HTTP method for a request type, form
 * the device-scoped relative path, build token-based authentication headers, and attach a JSON
 * body or query parameters to an OkHttp Request.Builder. They also build error messages and error
 * JSON for failed calls and check the configured base URLs against invalid values. A nested
 * interceptor gzip-compresses request bodies bound for data-stream hosts, and the enums at the end
 * name the method, request and ingest types these helpers switch on.
 */
package com.lorveria.network;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lorveria.helper.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HashHelper;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okio.Buffer;

public class NetworkManagerHelper {

    /**
     * Shared by applyRequestBody and the gzip interceptor, so both label their bodies as UTF-8
     * JSON.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Get appropriate http method
     */
    static HTTPMethodType toMethodType(HTTPRequestType requestType) {
        // The types listed below become Post or Put. GetDevice maps to None, so
        // applyRequestBody attaches nothing for it.
        HTTPMethodType methodType = HTTPMethodType.None;

        // Every request type that sends data maps to Post except PutDevice. No type maps to Get,
        // so Get is reached only when a caller passes it to applyRequestBody directly.
        switch (requestType) {
            case PostDevice:
            case DataReport:
            case PostConsents:
            case PostConsentWithId:
            case PostConsent:
                methodType = HTTPMethodType.Post;
                break;
            case PutDevice:
                methodType = HTTPMethodType.Put;
                break;
        }

        return methodType;
    }

    /**
     * Builds the error message for a relative url
     */
    static String errorMessageForUrl(String buildRelativeUrl) {
        LogManager.log("NetworkManagerHelper","Notify Error on relative Url: " + buildRelativeUrl + " with message: " , LogManager.Level.DEBUG);

        String errorMessage = "Error API Examplecorp";
        // The relative url is appended directly to the chosen prefix with no separator. locations,
        // visits and devices_errors take the second prefix; every other value takes the first.
        switch (buildRelativeUrl) {
            default:
                errorMessage = errorMessage + buildRelativeUrl;
                break;
            case "locations":
            case "visits":
            case "devices_errors":
                errorMessage = "Error API Pulsar" + buildRelativeUrl;
                break;
        }

        return errorMessage;
    }

    /**
     * builds the URL string for api call
     * @return the relative path, or null when the device id is empty
     */
    static String buildRelativeUrl(String deviceId, HTTPRequestType requestType, String[] parameters) {

        String path = "";
        // deviceId must not be null, since length() is called on it; an empty id yields null
        // instead of a path.
        if(deviceId.length() > 0) {
            String fixedUrl = "devices/"+ deviceId;

            switch (requestType) {
                case PostDevice:
                case PutDevice:
                case GetDevice:
                    path = path + fixedUrl;
                    break;
                case PostConsents:
                    fixedUrl = fixedUrl + "/consents";
                    path = path + fixedUrl;
                    break;
                case PostConsentWithId:
                    // Needs parameters with at least one element. Example: deviceId d1 with
                    // parameter 7 gives devices/d1/consents/7.
                    fixedUrl = fixedUrl + "/consents/" + parameters[0];
                    path = path + fixedUrl;
                    break;
                case PostConsent:
                    fixedUrl = fixedUrl + "/consent";
                    path = path + fixedUrl;
                    break;
                case DataReport:
                    fixedUrl = fixedUrl + "/reports";
                    path = path + fixedUrl;
                    break;
            }
        } else {
            path = null;
        }
        return path;

    }

    // Builds the authentication headers of an api call
    @NonNull
    static Map<String, String> buildHeaders(Context context, String baseUrl, String apiKey, String deviceId) {
        String baseUrlStartingAtVersion = baseUrl;

        // The token is the hash of the base url, device id and api key, each followed by a slash.
        // Example: base b, device d1 and key k hash the string b/d1/k/. The api key is also sent
        // as its own header.
        String pathForTokenGeneration = baseUrlStartingAtVersion + "/" + deviceId + "/" + apiKey + "/";
        String tokenHash = HashHelper.hash(pathForTokenGeneration);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Token token=" + tokenHash);
        headers.put("X-Api-Key", apiKey);
        // Without a context the bundle header is omitted; the other three headers are always
        // present.
        if (context != null) headers.put("X-Bundle-Identifier", context.getPackageName());

        return headers;
    }

    static JSONObject buildErrorJson(String url, int responseCode, IOException exception){
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("url", url);
            errorMessage.put("status_code", responseCode);
            // A null exception is recorded with a fixed placeholder message rather than left out.
            errorMessage.put("response", (exception == null) ? "no error message received" : exception.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Add JSON parameters to request with the format of the http method
     */
    public static void applyRequestBody(Request.Builder builder, String relativeUrl, JSONObject data, HTTPMethodType methodType)
    {
        RequestBody body = null;
        String content = null;

        if(data != null)
        {
            try
            {
                content = data.toString();
            }
            catch (Exception e)
            {
                // A failed toString only logs a warning, and the request then carries no body.
                LogManager.logWarning("NetworkManagerHelper", "Couldn't use toString() on parameters while building the request");
            }

            if(content != null)
            {
                body = RequestBody.create(JSON_MEDIA_TYPE, content);
            }
        }

        switch (methodType)
        {
            case None:
                break;

            case Post:
                // With no body, the builder's method is not changed.
                if(body != null)
                {
                    builder.post(body);
                }
                break;
            case Put:
                if(body != null)
                {
                    builder.put(body);
                }
                break;
            // For Get the body is unused, and each key of data is added against the url made from
            // relativeUrl. A value that getString rejects is skipped, and if HttpUrl.parse returns null
            // the request is left as it was.
            case Get:
                if(data != null)
                {
                    Iterator<String> it = data.keys();

                    HttpUrl url = HttpUrl.parse(relativeUrl );
                    if(url == null)  break;

                    HttpUrl.Builder urlBuilder = url.newBuilder();
                    while (it.hasNext())
                    {
                        String key = it.next();
                        try
                        {
                            if(data.has(key))
                            {
                                urlBuilder.addQueryParameter(key, data.getString(key));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The url built from relativeUrl replaces any url the builder already held.
                    builder.url(urlBuilder.build());
                }
                break;
        }
    }


    private static String bodyToString(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        // Serializes the body into an in-memory okio buffer and decodes it as UTF-8 text.
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    // fails when a configured url equals the value it must differ from
    static void validateUrls() {

        // Each check throws on its own, so the data-stream url is checked only when the api url
        // passed.
        if(ApiUrls.apiUrl().equals(ApiUrls.INVALID_API_URL))
            throw new RuntimeException("Wrong URLs");

        if(ApiUrls.dataStreamUrl().equals(ApiUrls.INVALID_DATA_STREAM_URL))
            throw new RuntimeException("Wrong URLs");

    }


    /**
     * A request interceptor that compresses with gzip
     * the request body sent to the data stream servers.
     * Other requests pass through.
     */

    static class GzipRequestInterceptor implements Interceptor {

        /**
         * Compress binary data
         * @param str text to compress
         * @return compressed binary data
         * @throws IOException
         */
        public static byte[] gzipCompress(String str) throws IOException {
            // The input length only sets the starting capacity; the buffer grows as needed.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(str.length());
            OutputStream gzip = new GZIPOutputStream(byteStream);
            gzip.write(str.getBytes());
            // The gzip stream must be closed before toByteArray. Closing writes the remaining
            // compressed data and the gzip trailer, and without them the bytes would form an
            // incomplete stream.
            gzip.close();
            byte[] binaryData =  byteStream.toByteArray();
            byteStream.close();
            return binaryData;
        }

        @Override @NonNull
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String urlString = originalRequest.url().toString();
            // A request passes untouched when it has no body, already declares a Content-Encoding,
            // targets the devices_errors endpoint, or is not on a data-stream host. The
            // Content-Encoding check keeps a body from being compressed twice.
            if (originalRequest.body() == null
                    || originalRequest.header("Content-Encoding") != null
                    || urlString.equals("https://data-stream-input.example/devices_errors")
                    || !urlString.startsWith("https://data-stream")) {
                return chain.proceed(originalRequest);
            }


            String bodyString = bodyToString(originalRequest.body());
            RequestBody compressedBody = RequestBody.create(JSON_MEDIA_TYPE, gzipCompress(bodyString));
            // The method is kept; only the body and the encoding headers change. Content-Encoding
            // tells the server the JSON body is gzipped, and Accept-Encoding is removed from the
            // compressed request.
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .removeHeader("Accept-Encoding")
                    .method(originalRequest.method(), compressedBody)
                    .build();
            return chain.proceed(compressedRequest);
        }

    }


    /**
     * GET, POST, PUT ... types
     */
    @Keep
    public enum HTTPMethodType {
        /**
         * None means no body and no query parameters are applied; Get means data goes into the
         * query string.
         */
        None, Post, Put, Get;
    }

    /**
     * Device, reports, consents ... types
     */
    @Keep
    public enum HTTPRequestType {
        /**
         * GetDevice is the only type that toMethodType maps to None.
         */
        PostDevice, PutDevice, GetDevice, PostConsents, PostConsentWithId, PostConsent, DataReport
    }

    /**
     * data types sent to data-stream servers
     */
    @Keep
    public enum DataIngestType {
        locations, visits, traces, errors
    }
}
