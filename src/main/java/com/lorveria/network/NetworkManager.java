package com.lorveria.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import callbacks.RequestCallback;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lorveria.helper.LogManager;

import app.device2.SdkSettings;

import reporting.ApiError;
import reporting.ErrorHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds signed requests and sends them on the shared client. Results are posted to the main
 * looper, except where noted.
 */
public class NetworkManager {
  private final OkHttpClient httpClient;
  private final String apiSecret;
  private final String apiKey;
  private final String deviceId;
  private final ErrorHandler errorHandler;

  NetworkManager(Context context, final String deviceId, ErrorHandler errorHandler) {
    OkHttpClient client = new OkHttpClient().newBuilder()
        .connectTimeout(60L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .addInterceptor(new NetworkManagerHelper.GzipRequestInterceptor())
        .build();
    httpClient = client;
      
    // The key and secret are read once. If either is missing here, every later request is dropped
    // by hasMissingKeys.
    SdkSettings helper = SdkSettings.INSTANCE;
    apiKey = helper.getApiKey(context);
    apiSecret = helper.getApiSecret(context);

    this.deviceId = deviceId;
    this.errorHandler = errorHandler;
    NetworkManagerHelper.validateUrls();
  }

  // ------------------------------------------------------------------------------------------------
  // region UPLOADS
  // ------------------------------------------------------------------------------------------------
  void postIngest(Context context, JSONObject body, NetworkManagerHelper.DataIngestType ingestType, final RequestCallback callback) {
    // The chosen path is used both as the URL suffix and as the string the headers are built over.
    String path;
    switch (ingestType) {
      case locations:
        path = "locations";
        break;
      case visits:
        path = "visits";
        break;
      case traces:
        path = "traces";
        break;
      // Errors use their own base URL and path, so they skip postData.
      case errors:
        postDevicesErrors(context, body, callback);
        return;
        default:
          path = null;
          break;
    }
                
    postData(context, path, body, callback);
  }

  void postBeacons(Context context, final JSONObject body,
                     final RequestCallback callback) {
    postData(context, "beacons", body, callback);
  }
    
  void postLocationRequest(final Context context, final JSONObject body,
                           final RequestCallback callback) {
    String path = "location_requests";
    // Headers are built over the device-scoped path, e.g. deviceId "abc" gives
    // "devices/abc/location_requests".
    Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, "devices/" + deviceId + "/location_requests");
    String url = ApiUrls.devicesPath() + deviceId + "/" + path;
    performRequest(context, NetworkManagerHelper.HTTPMethodType.Post, url, path, headers, body, callback);
  }

  void postLocationRequestWithId(final Context context, final JSONObject body,
                                 final String locationRequestId,
                     final RequestCallback callback) {
    String url = ApiUrls.devicesPath() + deviceId + "/location_requests/" + locationRequestId;
    // endUrl only picks the error message on failure, so every location request id shares one
    // message.
    String endUrl = "location_requests";
    // e.g. deviceId "abc" and id "42" give "devices/abc/location_requests/42".
    String devicePath = "devices/" + deviceId + "/location_requests/" + locationRequestId;
    Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, devicePath);
    performRequest(context, NetworkManagerHelper.HTTPMethodType.Post, url, endUrl, headers, body, callback);
  }
    
  private void postData(final Context context,
                        final String path,
                        final JSONObject jsonBody,
                        final RequestCallback callback) {
    // HEADERS
    final Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, path);
    performRequest(context, NetworkManagerHelper.HTTPMethodType.Post, ApiUrls.dataPath() + path, path, headers, jsonBody, callback);
  }

  private void postDevicesErrors(final Context context,
                                 final JSONObject jsonBody,
                                 final RequestCallback callback) {
    String errors = "devices_errors";

    // HEADERS
    Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, errors);
    String url = ApiUrls.errorsPath() + errors;
    performRequest(context, NetworkManagerHelper.HTTPMethodType.Post, url, errors, headers, jsonBody, callback);

  }

  // endregion

  // ------------------------------------------------------------------------------------------------
  // region DOWNLOADS
  // ------------------------------------------------------------------------------------------------
  void getLocalChannel(final Context context, final RequestCallback callback) {
    String endUrl = "localChannel.json";
    Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, endUrl);
    performRequest(context, NetworkManagerHelper.HTTPMethodType.Get, ApiUrls.localChannelPath(), endUrl, headers, null, callback);
  }

  void getAreas(final Context context, final double latitude, final double longitude, final RequestCallback callback) {
    NetworkManagerHelper.HTTPMethodType method = NetworkManagerHelper.HTTPMethodType.Get;
    String endUrl = "2.0/areas/find";
    // org.json rejects NaN or infinite doubles with a JSONException. The exception is only
    // printed, so the GET goes out without the rejected coordinate.
    JSONObject json = new JSONObject() {{
      try {
        put("latitude", latitude);
        put("longitude", longitude);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }};

    // HEADERS
    Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, endUrl);
    performRequest(context, method, ApiUrls.areasPath(), endUrl, headers, json, callback);
  }

  // endregion


  // ------------------------------------------------------------------------------------------------
  // region PRIVATE
  // ------------------------------------------------------------------------------------------------
  void sendRequest(final Context context,
                   final NetworkManagerHelper.HTTPRequestType type,
                   final JSONObject jsonBody,
                   final String[] urlArguments,
                   final RequestCallback callback) {
    // The relative URL is used both for the header signature and, appended to requestPath, as the
    // full URL.
    String relativeURL = NetworkManagerHelper.buildRelativeUrl(deviceId, type, urlArguments);
    Map<String, String> headers = NetworkManagerHelper.buildHeaders(context, apiSecret, apiKey, relativeURL);
    NetworkManagerHelper.HTTPMethodType method = NetworkManagerHelper.toMethodType(type);
    performRequest(context, method, ApiUrls.requestPath() + relativeURL, relativeURL, headers, jsonBody, callback);
  }

  /**
   * Builds the request according to its type and sends it
   */
  private void performRequest(final Context _context,
                              final NetworkManagerHelper.HTTPMethodType method,
                              final String url,
                              final String endUrl,
                              final Map<String, String> headers,
                              final JSONObject jsonBody,
                              final RequestCallback callback) {

    // Missing keys drop the request without invoking any callback, so a waiting semaphore holder
    // is never released from here.
    if (hasMissingKeys()) return;
    
    // This callback runs synchronously on the caller's thread, not through the main looper.
    if( !ConnectivityChecker.isConnectedFast(_context) ) {
        LogManager.log("NetworkManager", "Internet connection not fast enough", LogManager.Level.WARNING);
        callback.onNoConnection();
        return;
    }

    Context context = _context;
    
    Request.Builder builder = new Request.Builder()
        .url(url);
    addHeaders(context, builder, headers);
    
    // An OutOfMemoryError while building the body is reported to errorHandler instead of
    // propagating to the caller.
    try {
        NetworkManagerHelper.applyRequestBody(builder, url, jsonBody, method);
    } catch( OutOfMemoryError oom ) {
        this.errorHandler.handleError(context, new ApiError("OOM while sending: " + url));
    }
    
    final Request request =
    builder.build();

    // Requests are not sent while a proxy is configured
    boolean proxySet = (System.getProperty("https.proxyHost") != null || System.getProperty("http.proxyHost") != null);
    // The callback receives a null ApiError here, so onError implementations must accept null.
    if (proxySet && callback != null) {
        callback.onError(null);
        return;
    }
    
    LogManager.log("NetworkManager", "-> performing " + request.method() + " on " + request.url(), LogManager.Level.VERBOSE);
    if (jsonBody == null) {
      LogManager.log("NetworkManager", "-> with params: null", LogManager.Level.VERBOSE);
    } else {
      LogManager.logJson("NetworkManager-> with params: ", jsonBody, LogManager.Level.VERBOSE);
    }

      // Runs asynchronously. onResponse and onFailure arrive off the main thread.
      FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new Callback() {

      @Override
      public void onResponse(@NonNull Call call, @NonNull Response response) {
        if (response.isSuccessful() && response.body() != null) {
          handleSuccessResponse(_context, request, response, callback);
        } else {
          // 401 and 422 additionally log a hint about the manifest key and secret.
          if (response.code() == 422 || response.code() == 401) {
            Log.e("LorveRia", " Check API key and Secret have been well set in the App AndroidManifest.xml");
          }
          handleErrorResponse(_context, url, endUrl, response, callback);
        }
      }

      @Override
      public void onFailure(@NonNull Call call, @NonNull final IOException e) {
        LogManager.log("NetworkManager", "-> on " + request.url() + " error : " + e.getLocalizedMessage(), LogManager.Level.ERROR);
        // Transport failures are recorded with status 0 and the exception.
        ApiError apiError = new ApiError("Android HttpError", NetworkManagerHelper.errorMessageForUrl(endUrl), null, NetworkManagerHelper.buildErrorJson(url, 0, e));
        new Handler(_context.getMainLooper()).post(() -> reportFailure(_context, apiError, callback));
      }

      private void reportFailure(Context context, ApiError apiError, RequestCallback callback) {
        errorHandler.handleError(context, apiError);
        if (callback != null) {
          callback.onError(apiError);
        }
      }
    });
  }

  private static void notifySuccess(RequestCallback callback, Object result) {
    if (callback != null) {
      callback.onSuccess(result);
    }
  }

  private void handleSuccessResponse(Context context, Request request, @NonNull Response response, RequestCallback callback) {
    try {
      assert response.body() != null;
      String responseBody = response.body().string();
      LogManager.log("NetworkManager", "-> on " + request.url() + " code: " + response.code() + " response : \n", LogManager.Level.DEBUG);
      LogManager.log("NetworkManager", responseBody, LogManager.Level.VERBOSE);
      // An empty body yields the String "{}", not a JSONObject. A non-empty body may parse to any
      // JSON value type.
      Object result = responseBody.length() != 0 ? new JSONTokener(responseBody).nextValue() : "{}";

      new Handler(context.getMainLooper()).post(() -> notifySuccess(callback, result));
    } catch (Exception e) {
      String errorMessage = "Created Exception while parsing successful request's response : " + request.url();
      callback.onError(new ApiError(errorMessage));
      LogManager.log("NetworkManager", errorMessage, LogManager.Level.ERROR);
    }
  }

  private void handleErrorResponse(Context context, String url, String endUrl, @NonNull Response response, RequestCallback callback) {
    try {
      int code = response.code();
      String responseBody;
      // The body is read only for logging. A missing body logs as "null".
      responseBody = response.body() != null ? response.body().string() : "null";
      LogManager.log("NetworkManager", "-> on " + url + " code: " + response.code() + " response : \n", LogManager.Level.ERROR);
      LogManager.log("NetworkManager", responseBody, LogManager.Level.ERROR);
      // The error JSON records the URL and the HTTP status code.
      ApiError error = new ApiError("Android HttpError", NetworkManagerHelper.errorMessageForUrl(endUrl), null, NetworkManagerHelper.buildErrorJson(url, code, null));
      new Handler(context.getMainLooper()).post(() -> reportError(context, error, callback));
    } catch (Exception e) {
      String errorMessage = "Created Exception while parsing successful request's response : " + url + endUrl;
      callback.onError(new ApiError(errorMessage));
      LogManager.log("NetworkManager", errorMessage, LogManager.Level.ERROR);
    }

  }

  private void reportError(Context context, ApiError error, RequestCallback callback) {
    errorHandler.handleError(context, error);
    if (callback != null) {
      callback.onError(error);
    }
  }

  /**
   * Both the key and the secret must be non-null and non-empty.
   */
  private boolean hasMissingKeys() {
    boolean noKeys = this.apiKey == null || this.apiKey.isEmpty() || this.apiSecret == null || this.apiSecret.isEmpty();
    if (noKeys) {
      Log.e("LorveRia", "The Api & Secret Keys were not correctly set");
      Log.e("LorveRia", "Please check your Manifest");
    }
    return noKeys;
  }

  // endregion

  private void addHeaders( Context context, Request.Builder builder, final Map<String, String> headers){
      // Custom headers are added first, then User-Agent, e.g. "Android com.example.app". A failure
      // is only logged, and the request continues with whatever headers were already added.
      try{
          if (headers != null) {
              for (Map.Entry<String, String> header : headers.entrySet()) {
                  builder.addHeader(header.getKey(), header.getValue());
              }
          }
          builder.addHeader("User-Agent", "Android " + context.getPackageName());
      } catch( Exception e ) {
          LogManager.logMessage("NetworkManager", "Couldn't build header's requestBuilder");
      }
  }
  
  ErrorHandler getErrorHandler() {
    return this.errorHandler;
  }
}
