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
import vi.b0;
import vi.c0;
import vi.d0;
import vi.v_2;
import vi.w;
import vi.x_2;

public class NetworkManagerHelper {

    private static final x_2 JSON_MEDIA_TYPE = x_2.g("application/json; charset=utf-8");

    /**
     * Get appropriate http method
     */
    static HTTPMethodType toMethodType(HTTPRequestType requestType) {
        // Only the types listed below become Post. PutDevice and GetDevice map to None, so
        // applyRequestBody attaches nothing for them.
        HTTPMethodType methodType = HTTPMethodType.None;

        switch (requestType) {
            case PostDevice:
            case DataReport:
            case PostConsents:
            case PostConsentWithId:
            case PostConsent:
                methodType = HTTPMethodType.Post;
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
        // The default branch is written first but still applies only when no case matches. In both
        // branches the prefix and the path are joined with no space between them.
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
        // A null deviceId throws here, and an empty one yields null instead of a path.
        if(deviceId.length() > 0) {
            String fixedUrl = "devices/"+ deviceId;

            // For example, deviceId "abc" with PostConsents gives "devices/abc/consents".
            // PostConsentWithId needs parameters[0] and appends it after "consents/", while the
            // other types ignore parameters.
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

        String pathForTokenGeneration = baseUrlStartingAtVersion + "/" + deviceId + "/" + apiKey + "/";
        String tokenHash = HashHelper.hash(pathForTokenGeneration);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Token token=" + tokenHash);
        headers.put("X-Api-Key", apiKey);
        // With a null context the bundle header is left out rather than failing.
        if (context != null) headers.put("X-Bundle-Identifier", context.getPackageName());

        return headers;
    }

    static JSONObject buildErrorJson(String url, int responseCode, IOException exception){
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("url", url);
            errorMessage.put("status_code", responseCode);
            errorMessage.put("response", (exception == null) ? "no error message received" : exception.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Add JSON parameters to request with the format of the http method
     */
    public static void applyRequestBody(b0.a_2 builder, String relativeUrl, JSONObject data, HTTPMethodType methodType)
    {
        c0 body = null;
        String content = null;

        // A body exists only for non-null data whose toString succeeds; otherwise Post and Put
        // requests get none.
        if(data != null)
        {
            try
            {
                content = data.toString();
            }
            catch (Exception e)
            {
                LogManager.logWarning("NetworkManagerHelper", "Couldn't use toString() on parameters while building the request");
            }

            if(content != null)
            {
                body = c0.create(JSON_MEDIA_TYPE, content);
            }
        }

        switch (methodType)
        {
            case None:
                break;

            case Post:
                if(body != null)
                {
                    builder.g(body);
                }
                break;
            case Put:
                if(body != null)
                {
                    builder.h(body);
                }
                break;
            // For Get the body is unused, and each key of data is added against the url made from
            // relativeUrl. A value that getString rejects is skipped, and if v_2.m returns null
            // the request is left as it was.
            case Get:
                if(data != null)
                {
                    Iterator<String> it = data.keys();

                    v_2 url = v_2.m(relativeUrl );
                    if(url == null)  break;

                    v_2.a_2 urlBuilder = url.k();
                    while (it.hasNext())
                    {
                        String key = it.next();
                        try
                        {
                            if(data.has(key))
                            {
                                urlBuilder.b(key, data.getString(key));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    builder.l(urlBuilder.c());
                }
                break;
        }
    }


    private static String bodyToString(c0 body) throws IOException {
        kj.e_2 buffer = new kj.e_2();
        body.writeTo(buffer);
        return buffer.L0();
    }

    // fails when a configured url equals the value it must differ from
    static void validateUrls() {

        // The exception is unchecked, and the data stream url is not checked when the api url
        // already fails.
        if(ApiUrls.API_URL.equals(ApiUrls.INVALID_API_URL))
            throw new RuntimeException("Wrong URLs");

        if(ApiUrls.DATA_STREAM_URL.equals(ApiUrls.INVALID_DATA_STREAM_URL))
            throw new RuntimeException("Wrong URLs");

    }


    /**
     * A request interceptor that compresses with gzip
     * the request body sent to the data stream servers.
     * Other requests pass through.
     */

    static class GzipRequestInterceptor implements w {

        /**
         * Compress binary data
         * @param str text to compress
         * @return compressed binary data
         * @throws IOException
         */
        public static byte[] gzipCompress(String str) throws IOException {
            ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
            OutputStream gzip = new GZIPOutputStream(obj);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            gzip.write(str.getBytes());
            // Closing writes the gzip trailer, so reading the bytes before close would give
            // incomplete data.
            gzip.close();
            byte[] binaryData =  obj.toByteArray();
            obj.close();
            return binaryData;
        }

        @Override @NonNull
        public d0 a(w.a_2 chain) throws IOException {
            b0 originalRequest = chain.request();
            String urlString = originalRequest.k().toString();
            if (originalRequest.a() == null
                    || originalRequest.d("Content-Encoding") != null
                    || urlString.equals("https://data-stream-input.example/devices_errors")
                    || !urlString.startsWith("https://data-stream")) {
                return chain.a(originalRequest);
            }


            // The whole body is read into memory as text before it is compressed.
            String bodyString = bodyToString(originalRequest.a());
            c0 compressedBody = c0.create(JSON_MEDIA_TYPE, gzipCompress(bodyString));
            // The compressed body keeps the JSON media type, and the gzip Content-Encoding header
            // marks it as compressed.
            b0 compressedRequest = originalRequest.i()
                    .d("Content-Encoding", "gzip")
                    .i("Accept-Encoding")
                    .f(originalRequest.h(), compressedBody)
                    .b();
            return chain.a(compressedRequest);
        }

    }


    /**
     * GET, POST, PUT ... types
     */
    @Keep
    public enum HTTPMethodType {
        None, Post, Put, Get;
    }

    /**
     * Device, reports, consents ... types
     */
    @Keep
    public enum HTTPRequestType {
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
