package com.lorveria.network;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import callbacks.ApiCallback;
import callbacks.ReportListener;
import callbacks.RequestCallback;

import com.lorveria.helper.LogManager;
import com.lorveria.metadata.DataReportManager;

import reporting.ApiError;
import reporting.ErrorHandler;

import app.geodata.DataManager;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Front end for all SDK network calls: it decides which calls are queued behind a semaphore and
 * moves each request onto the main looper before handing it to NetworkManager.
 */
public class ApiManager {

  /**
   * Static, so constructing another ApiManager replaces the NetworkManager used by every existing
   * instance.
   */
  private static NetworkManager networkManager;
  /**
   * Taken only by postDevice, so device posts go out one at a time; the permit is returned in
   * sendRequest's callbacks. Fairness keeps waiting posts in arrival order.
   */
  private final Semaphore queueSemaphore = new Semaphore(1, true);
  /**
   * Shared by area fetches, local channel fetches and report batches, so only one of these is in
   * flight at once. Every path that takes it must release it in each outcome.
   */
  private final Semaphore callSemaphore = new Semaphore(1, true);

  public ApiManager(final Context context, final String deviceId) {
    ErrorHandler errorHandler = new ErrorHandler(context);
    networkManager = new NetworkManager(context, deviceId, errorHandler);
  }

  public void postDevice(@NonNull final Context context,
                         final JSONObject json,
                         final ApiCallback callback) {
    executeRequestAsync(context, NetworkManagerHelper.HTTPRequestType.PostDevice, json, null, queueSemaphore, callback);
  }

  public void requestAreas(final Context context,
                           final double latitude,
                           final double longitude,
                           final ApiCallback callback) {
    // acquire() blocks, so it runs on a fresh thread rather than on the caller's thread, which may
    // be the main thread.
    new Thread(()-> queueAreaRequest(context, latitude, longitude, callback)).start();
  }

  private void queueAreaRequest(final Context context,
                                final double latitude,
                                final double longitude,
                                final ApiCallback callback) {
    try {
      callSemaphore.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // The permit is held from here until a callback in fetchAreas releases it.
    new Handler(context.getMainLooper()).post(() ->
        fetchAreas(context, latitude, longitude, callback)
    );
  }

  public void sendReports(final Context context,
                          final DataManager.CompletionListener completion,
                          final JSONObject locations,
                          final JSONObject visits,
                          final JSONObject traces,
                          final ReportListener reportListener,
                          final ApiCallback callback) {
    // The batch blocks while each report is awaited, so it needs its own thread.
    new Thread (() ->
        sendVisitsAndLocations(locations, context, reportListener, visits, traces, callback, completion)
    ).start();
  }

  private void sendVisitsAndLocations(final JSONObject locations,
                                      final Context context,
                                      final ReportListener reportListener,
                                      final JSONObject visits,
                                      final JSONObject traces,
                                      final ApiCallback callback,
                                      final DataManager.CompletionListener completion) {

    // This permit is held across all three reports and is released only in onVisitsLocationsSent.
    try {
      callSemaphore.acquire();
    } catch (InterruptedException e) {
      LogManager.log("ApiManager", "    - not get semaphore : " + e, LogManager.Level.DEBUG);
    }

    // A report that ends in an error counts toward reportCount but not toward either tally. For
    // example, locations succeeding and visits erroring gives 2 / 1 / 0, so neither callback fires
    // and only completion runs.
    int reportCount = 0;
    int reportSuccess = 0;
    int reportsError = 0;

    // Three states: true for sent, false for no connection, null for an error or any other result.
    Boolean hasInternet;

    if (locations != null) {
      reportCount ++;
      hasInternet = sendReportAndGetResult(context, locations, DataReportManager.ReportEventType.locations, "locations", reportListener);
      if (hasInternet != null && hasInternet) {
        reportSuccess ++;
      } else if (hasInternet != null) {
        reportsError ++;
      }
    }

    if (visits != null) {
      reportCount ++;
      hasInternet = sendReportAndGetResult(context, visits, DataReportManager.ReportEventType.visits, "visits", reportListener);
      if (hasInternet != null && hasInternet) {
        reportSuccess ++;
      } else if (hasInternet != null) {
        reportsError ++;
      }
    }

    if (traces != null) {
      reportCount ++;
      hasInternet = sendReportAndGetResult(context, traces, DataReportManager.ReportEventType.traces, "traces", reportListener);
      if (hasInternet != null && hasInternet) {
        reportSuccess ++;
      } else if (hasInternet != null) {
        reportsError ++;
      }
    }
    // With all three inputs null, the count is 0 == 0, so callback.onSuccess still fires.
    onVisitsLocationsSent(context, reportCount == reportSuccess, reportCount == reportsError, callback, completion);
  }

  /**
   * Maps the string stored in the ResultSlot by sendDataReport's callback to true, false or null.
   */
  private Boolean sendReportAndGetResult(Context context,
                                            JSONObject report,
                                            DataReportManager.ReportEventType type,
                                            String id,
                                            ReportListener listener) {
    String r;
    ResultSlot resultSlot = new ResultSlot<>();
    r = (String) resultSlot.awaitResult(() ->
        ApiManager.this.postReport(id, context, report, type, resultSlot, listener));

    if (r!= null) {
      if (r.equals("SF_SUCCESS_STRING")) {
        return true;
      } else if (r.equals("SF_NO_CONNECTION_STRING")) {
        return false;
      }
    }
    // Reached on an error (the slot holds null) or on any unexpected string.
    return null;
  }

  /**
   * success means every report sent succeeded; noConnection means every report failed for lack of
   * connection. Mixed results notify neither.
   */
  private void onVisitsLocationsSent(Context context,
                                     boolean success,
                                     boolean noConnection,
                                     ApiCallback callback,
                                     DataManager.CompletionListener completion) {

    LogManager.log("ApiManager", "Visits & locs Sent to SF -> success: " + success, LogManager.Level.DEBUG);

    if (success) {
      callback.onSuccess(context, null);
    } else if (noConnection) {
      callback.onNoConnection(context);
    }
    // completion runs on every outcome, and it runs before the permit is released, so the next
    // queued call cannot start until it has finished.
    completion.onComplete();
    callSemaphore.release();
  }

  public void postBeacons(final Context context,
                          final JSONObject json,
                          final RequestCallback callback) {
    networkManager.postBeacons(context, json, callback);
  }

  public void postDataReport(@NonNull final Context context,
                             final JSONObject json,
                             final ApiCallback callback) {
    // No semaphore is passed, so data reports and consents are not serialized with each other or
    // with device posts.
    executeRequestAsync(context, NetworkManagerHelper.HTTPRequestType.DataReport, json, null, null, callback);
  }

  public void postConsent(@NonNull final Context context,
                          final JSONObject json,
                          final ApiCallback callback) {
    executeRequestAsync(context, NetworkManagerHelper.HTTPRequestType.PostConsent, json, null, null, callback);
  }

  public void postConsents(@NonNull final Context context,
                           final JSONObject json,
                           final String[] urlIds,
                           final boolean allConsents,
                           final ApiCallback callback) {
    // allConsents picks the request type; urlIds are passed through to build the URL.
    executeRequestAsync(context,
        allConsents ? NetworkManagerHelper.HTTPRequestType.PostConsents
            : NetworkManagerHelper.HTTPRequestType.PostConsentWithId,
        json, urlIds, null, callback);
  }

  private void postReport(String id, Context context, JSONObject json, DataReportManager.ReportEventType type, ResultSlot result, ReportListener listener) {
    LogManager.log("ApiManager", "- post " + id, LogManager.Level.DEBUG);
    sendDataReport(context, json, type, result, listener);
  }

  private void sendDataReport(final Context context,
                              final JSONObject json,
                              final DataReportManager.ReportEventType reportEventType,
                              final ResultSlot<String> result,
                              final ReportListener listener) {
    NetworkManagerHelper.DataIngestType ingest;
    switch (reportEventType) {
      case locations:
        ingest = NetworkManagerHelper.DataIngestType.locations;
        break;
      case visits:
        ingest = NetworkManagerHelper.DataIngestType.visits;
        break;
      case traces:
        ingest = NetworkManagerHelper.DataIngestType.traces;
        break;
      // Only locations, visits and traces map to an ingest type; errors are sent through
      // sendErrors instead.
      default:
        throw new IllegalStateException("Unexpected value: " + reportEventType);
    }
    // Every branch fills the slot, so the waiting batch always receives a value. An error stores
    // null, and onError may receive a null ApiError when a proxy is set.
    networkManager.postIngest(context,
        json,
        ingest,
        new RequestCallback() {
          @Override
          public void onNoConnection() {
            listener.onNoConnection();
            result.setResult("SF_NO_CONNECTION_STRING");
          }
          @Override
          public void onSuccess(Object response) {
            listener.onSuccess(reportEventType);
            result.setResult("SF_SUCCESS_STRING");
          }
          @Override
          public void onError(ApiError error) {
            listener.onError(error);
            result.setResult(null);
          }
        });
  }

  public void postLocationRequest(final Context context,
                                  final JSONObject json,
                                  final RequestCallback callback) {
    networkManager.postLocationRequest(
        context,
        json,
        callback
    );
  }

  public ErrorHandler getErrorHandler() {
    return networkManager.getErrorHandler();
  }

  public void postLocationRequestWithId(final Context context,
                                        final JSONObject json,
                                        final String locationRequestId,
                                        final RequestCallback callback) {
    networkManager.postLocationRequestWithId(
        context,
        json,
        locationRequestId,
        callback
    );
  }

  public void requestLocalChannel(final Context context, final ApiCallback callback) {
    new Thread (() -> queueLocalChannelRequest(context, callback)).start();
  }

  private void queueLocalChannelRequest(Context context,
                                        ApiCallback callback) {
    try {
      callSemaphore.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    new Handler(context.getMainLooper()).post(() ->
        fetchLocalChannel(context, callback)
    );
  }

  private void fetchLocalChannel(Context context, ApiCallback callback) {
    networkManager.getLocalChannel(context, new RequestCallback() {
      @Override
      public void onNoConnection() {
        callSemaphore.release();
      }

      @Override
      public void onSuccess(Object response) {
        if (response instanceof JSONObject) {
          callback.onSuccess(context, (JSONObject) response);
        }
        callSemaphore.release();
      }

      @Override
      public void onError(ApiError error) {
        callSemaphore.release();
      }
    });
  }

  public void sendErrors(final Context context,
                         final JSONObject json,
                         final RequestCallback callback) {
    networkManager.postIngest(context, json, NetworkManagerHelper.DataIngestType.errors, callback);
  }

  /**
   * Each call gets its own thread, because acquireAndPostRequest may block on the semaphore.
   */
  private void executeRequestAsync(@NonNull Context context,
                                   final NetworkManagerHelper.HTTPRequestType httpRequestType,
                                   final JSONObject json,
                                   final String[] urlIds,
                                   final Semaphore semaphore,
                                   final ApiCallback callback) {
    Runnable action = () -> acquireAndPostRequest(semaphore, context, httpRequestType, json, urlIds, callback);
    new Thread(action).start();
  }

  private void acquireAndPostRequest(Semaphore semaphore,
                                     Context context,
                                     NetworkManagerHelper.HTTPRequestType httpRequestType,
                                     JSONObject json,
                                     String[] urlIds,
                                     ApiCallback callback) {
    // A null semaphore means the request is not queued.
    if (semaphore != null) {
      try {
        semaphore.acquire();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    new Handler(context.getMainLooper()).post(() -> sendRequest(context, httpRequestType, json, urlIds, callback, semaphore));
  }

  /**
   * onNoConnection and onError release the permit without notifying the callback. A success whose
   * response is not a JSONObject is also dropped silently.
   */
  private void fetchAreas(Context context, double latitude, double longitude, ApiCallback callback) {
    networkManager.getAreas(context, latitude, longitude, new RequestCallback() {

      @Override
      public void onNoConnection() {
        callSemaphore.release();
      }

      @Override
      public void onSuccess(Object response) {
        if (response instanceof JSONObject) {
          callback.onSuccess(context, (JSONObject) response);
        }
        callSemaphore.release();
      }

      @Override
      public void onError(ApiError error) {
        callSemaphore.release();
      }
    });
  }

  private void sendRequest(final Context context,
                           final NetworkManagerHelper.HTTPRequestType httpRequestType,
                           final JSONObject json,
                           final String[] urlIds,
                           final ApiCallback apiCallback,
                           final Semaphore semaphore) {
      networkManager.sendRequest(context,
          httpRequestType,
          json,
          urlIds, new RequestCallback() {
            @Override
            public void onNoConnection() {
              apiCallback.onNoConnection(context);
              if (semaphore != null) semaphore.release();
            }

            @Override
            public void onSuccess(Object response) {
              if (response instanceof JSONObject) {
                apiCallback.onSuccess(context, (JSONObject) response);
              } else {
                // A success response that is not a JSONObject, including the "{}" string
                // NetworkManager returns for an empty body, is reported as an error.
                apiCallback.onError(context, new ApiError("ApiManager" + httpRequestType + " invalid JSON format"));
              }
              if (semaphore != null) semaphore.release();
            }

            @Override
            public void onError(ApiError error) {
              apiCallback.onError(context, error);
              if (semaphore != null) semaphore.release();
            }
          });
  }

}
