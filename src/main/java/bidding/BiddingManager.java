package bidding;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import adcall.AdCallBuilder;

import adsdk.AdDisplayManager;
import adsdk.ThreadUtils;

import errors.AdContentException;
import errors.AdParsingException;
import errors.AdTimeoutException;
import errors.NoAdException;

import logging.SdkLogger;

import model.AdElement;
import app.evtaza.contract.AdPlacement;
import model.AdRequest;

import network.HttpClientProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

import parser.AdElementParser;

import stats.StatsEvent;
import stats.StatsRecorder;

/**
 * This object is a tool that helps you easily make a bidding request and collect information in order to proceed with the mediation process.
 */
public class BiddingManager {

    /**
     * List of supported Currency
     */
    @NonNull
    private static final List<String> CURRENCIES = Arrays.asList("EUR", "USD", "GBP", "CHF", "CAD",
            "PLN", "RUB", "CZK", "HUF", "UAH", "TRY", "COP", "AED", "ARS", "RON", "BGN", "HRK", "BRL", "MXN",
            "DKK", "SEK", "NOK", "CNY", "HKD", "JPY", "KRW", "SGD", "TWD");

    /**
     * True if a load ad execution is in progress
     */
    private boolean loading;

    /**
     * lock to ensure synchronization when access Bidding Manager method
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * Stats recorder
     */
    @NonNull
    private final StatsRecorder statsRecorder = new StatsRecorder(true);

    /**
     * The given context
     */
    @NonNull
    private final Context context;

    /**
     * The placement used in the bidding request
     */
    @NonNull
    private final AdPlacement placement;

    /**
     * The corresponding format to the bidding request
     */
    @NonNull
    private final LegacyAdFormat format;

    /**
     * The currency used to return bid price
     */
    @NonNull
    private final String currency;

    /**
     * The listener used to notify bidding request events
     */
    @Nullable
    private BiddingListener listener;

    /**
     * Optional client for generating HTTP calls, the shared client is used when null
     */
    @Nullable
    private OkHttpClient callFactory;

    /**
     * Creates a new {@link BiddingManager} object with a context, a placement and a listener.
     * @param context the context instance that is required for setting up the bidding ad.
     * @param placement the ad placement from which to retrieve an ad to bid
     * @param format the bidding request corresponding ad format (Banner, Interstitial or Rewarded)
     * @param currency the currency expected for the bid price
     * @param listener the listener that will get notified about the bidding request success or failure.
     */
    public BiddingManager(@NonNull Context context, @NonNull AdPlacement placement, @NonNull LegacyAdFormat format, @NonNull String currency, @NonNull BiddingListener listener) {
        this.context = context;
        this.placement = placement;
        this.format = format;
        // Upper-casing lets "eur" match "EUR" in the supported list, and the upper-cased form is
        // what goes into the request.
        this.currency = currency.toUpperCase();
        this.listener = listener;
        if (currency.length() == 0) {
            SdkLogger.getSharedInstance().logWarning("The currency should not be empty! The default currency will be used for this call.");
        } else {
            // An unlisted code only logs a warning. The manager is still created and the code is
            // sent as given.
            if (!CURRENCIES.contains(this.currency)) {
                SdkLogger.getSharedInstance().logWarning("The '" + currency + "' currency is probably not a supported currency: you must provide an ISO 4217 currency code that is supported by Smart AdServer!");
            }
        }
    }

    /**
     * request the ad content of this bidding manager's placement, parse it to extract bid price and finally
     * notify the listener when ad was loaded or error has occurred
     */
    private void requestAd() {
        // The flag is tested and set under the lock, so each manager has at most one request in
        // flight. A second call reports an error to the listener and leaves the first request
        // running.
        synchronized (lock){
            if (this.loading) {
                notifyError(new Exception("An ad is already loading. The Bidding Manager can not load several ads at the same time."));
                return;
            }
            this.loading = true;
        }
        // Check that only valid ad formats are requested, notify listener of error otherwise
        if (format == LegacyAdFormat.BANNER || format == LegacyAdFormat.INTERSTITIAL || format == LegacyAdFormat.REWARDED_VIDEO) {
            // Build the ad call url
            AdCallBuilder internalAdCallBuilder = new AdCallBuilder(context);
            if (placement.getPageId() != -1) {
                placement.getPageId();
            } else {
                placement.getPageName();
            }

            // The currency goes into the request so the returned price is expressed in it.
            Pair<Request, String> requestUrl = internalAdCallBuilder.buildAdRequest(new AdRequest(AdDisplayManager.getInstance().getBaseUrl(), placement, null, null, false, null, true, currency, null));

            SdkLogger.getSharedInstance().logDebug("Will load bidding ad from URL: " + requestUrl.first.k().u());
            // The optional callFactory takes precedence. The shared client is used only when it is
            // null.
            Call call = (callFactory != null ? callFactory : HttpClientProvider.getSharedClient()).newCall(requestUrl.first);

            // Prepare a timer for the case the ad request timeouts
            final Timer timer = new Timer();
            // The timer delay uses this value, in milliseconds.
            final long timeout = AdDisplayManager.getInstance().getRequestTimeout();
            // The timer task and onFailure each report only if loading is still true, and each
            // clears it under the lock. Between the two, only the first to run reports.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (loading) {
                            loading = false;
                            
                            // Cancel the call and report the timeout
                            call.cancel();
                            Exception noFillException =  new AdTimeoutException("Bidding Ad request timeout (" + timeout + " ms)");
                            statsRecorder.trackTimeout(noFillException, placement, LegacyAdFormat.toPublicFormat(format));
                            notifyError(noFillException);
                        }
                    }
                }
            }, timeout);

            // The ad call is recorded before the request is enqueued, so it is counted even if the
            // request later times out or fails.
            statsRecorder.trackAdCall(placement, LegacyAdFormat.toPublicFormat(format), requestUrl.first.k().u() + "", requestUrl.second, false);
            // Send call to ad server
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    synchronized (lock) {
                        // A failure that arrives after the timer has already reported, such as the
                        // one caused by cancel(), is dropped here, even once a newer request runs.
                        if (loading && !call.isCanceled()) {
                            loading = false;
                            timer.cancel();

                            // Record the request failure
                            if (e instanceof SocketTimeoutException) {
                                // A client-side socket timeout is recorded as a timeout, like the
                                // timer path. Other IO errors are recorded as network errors.
                                statsRecorder.trackTimeout(e, placement, LegacyAdFormat.toPublicFormat(format));
                            }
                            else {
                                statsRecorder.trackNetworkError(e, placement, LegacyAdFormat.toPublicFormat(format));
                            }
                            notifyError(e);
                        }
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    synchronized (lock) {
                        // A response arriving after the timer has reported (and cancelled this
                        // call) is dropped, leaving any newer request's flag untouched.
                        if (!loading || call.isCanceled()) {
                            response.close();
                            return;
                        }
                        // Clearing the flag here stops the timer from reporting and lets a new
                        // loadAd start while this response is still being parsed.
                        loading = false;
                        timer.cancel();
                    }

                    AdElement adResponse = null;
                    String responseBody = null;
                    try {
                        // Parse Ad Server response
                        ResponseBody body = response.body();
                        // A missing body is treated as an empty string, so it follows the no-ad
                        // path.
                        responseBody = body != null ? body.string() : "";
                        adResponse = null;
                        
                        // An empty response means there is no ad to deliver
                        if (responseBody.isEmpty()) {
                            // Record a No-Ad event
                            statsRecorder.trackAdResponse(null, responseBody.getBytes().length, StatsEvent.ChannelType.NOAD);

                            // The no-ad event is recorded before the throw. The catch blocks below
                            // then pass the exception to the listener.
                            throw new NoAdException("No ad to deliver or invalid request");
                        }
                        
                        // Construct an ad object with the content
                        adResponse = AdElementParser.parse(responseBody, Integer.MAX_VALUE, true, statsRecorder, LegacyAdFormat.toPublicFormat(format));

                        // Get the ad type: DIRECT by default, RTB when the ad carries RTB information
                        StatsEvent.ChannelType adType = StatsEvent.ChannelType.fromValue(
                                adResponse.getExtraParameters() != null && adResponse.getExtraParameters().get("rtb") != null
                                        ? StatsEvent.ChannelType.RTB.getValue()
                                        : StatsEvent.ChannelType.DIRECT.getValue());

                        // The response is recorded only after parsing succeeds. Its type is RTB
                        // when the extra parameters contain an "rtb" key, and DIRECT otherwise.
                        statsRecorder.trackAdResponse(adResponse, responseBody.getBytes().length, adType);
                        // At this point, if there is no pricing info, we should also notify error (as such an ad cannot be used)
                        if (adResponse.getBiddingAdPrice() == null) {
                            // An ad without a price cannot take part in bidding, so it is recorded
                            // as invalid and reported as a failure.
                            Exception noPricingInfoException = new Exception("The ad received does not contain any price information, therefore it cannot be used in bidding.");

                            statsRecorder.trackInvalidAd(noPricingInfoException, LegacyAdFormat.toPublicFormat(format), adResponse, adType, null);
                            throw noPricingInfoException;
                        }

                        // Mediated ads are not supported with bidding
                        if (adResponse.getMediationAds() != null) {
                            // A response carrying mediation ads is rejected even when it has a
                            // price.
                            Exception notSupportedException = new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager. Mediation and native ads are not supported!");
                            
                            statsRecorder.trackInvalidAd(notSupportedException, LegacyAdFormat.toPublicFormat(format), adResponse, adType, null);
                            throw notSupportedException;
                        }

                        // Check that the received ad result is of the format corresponding to ours
                        if (adResponse.getFormat() != format.getFormat()) {
                            // The parsed format is compared with the public format of the
                            // requested one. For example, an interstitial answer to a banner
                            // request fails here.
                            Exception wrongFormatException = new Exception("The bidding ad received has a " + adResponse.getFormat() + " format whereas "
                                    + format
                                    + " is expected by this bidding ad "
                                    + "call. Please check that your placement is correct and that your template is up to date.");
                            
                            statsRecorder.trackInvalidAd(wrongFormatException, LegacyAdFormat.toPublicFormat(format), adResponse, adType, null);
                            throw wrongFormatException;
                        }

                        // We received an ad that is of the requested format and with valid pricing
                        // info: we can notify our listener
                        final BiddingAd ad = new BiddingAd(placement, adResponse.getBiddingAdPrice(), format.getFormat(), responseBody);
                        // The listener receives the raw body as content, while the price comes
                        // from the parsed element.
                        notifyLoaded(ad);

                    } catch(JSONException jsonException){
                        // responseBody is already set here, because only parsing, which runs after
                        // the body is read, throws JSONException.
                        Exception parsingError = new AdParsingException("An error occurred when parsing JSON ad content. " + jsonException.getMessage());
                        // The response is recorded with channel UNKNOWN, since no ad type could be
                        // determined.
                        statsRecorder.trackAdResponse(null, responseBody.getBytes().length, StatsEvent.ChannelType.UNKNOWN);
                        statsRecorder.trackParsingError(parsingError, placement, LegacyAdFormat.toPublicFormat(format), adResponse, responseBody);
                        notifyError(parsingError);
                    } catch (AdContentException e) {
                        // Record an unknown event and report the exception
                        statsRecorder.trackAdResponse(null, responseBody.getBytes().length, StatsEvent.ChannelType.UNKNOWN);
                        // The response is recorded as UNKNOWN and then the original exception is
                        // reported.
                        notifyError(e);
                    } catch (Exception e) {
                        // Everything else, including the exceptions thrown above and IOException
                        // from reading the body, goes to the listener with no extra stats.
                        notifyError(e);
                    } finally {
                        // Always close the response
                        try {
                            // The response is closed on every path. Errors while closing are
                            // ignored, because the result has already been reported.
                            response.close();
                        } catch (Exception e) { }
                    }
                }
            });
        } else {
            // UNKNOWN format sends no request and reports this error.
            synchronized (lock) {
                loading = false;
            }
            notifyError(new Exception("Only banner, interstitial and rewarded ads are supported by the bidding manager."));
        }
    }

    /**
     * Loads the ad corresponding to this bidding manager placement into this object.
     * @throws IllegalStateException if the SDK is not configured yet
     */
    public void loadAd() {
        // Check that we are properly configured
        if (AdDisplayManager.getInstance().isConfigured() == false) {
            // Thrown on the caller's thread before any background work starts. All later errors
            // arrive only through the listener.
            throw new IllegalStateException("The Smart Display SDK is not yet configured for this application. Please make sure you call 'SASConfiguration.getSharedInstance().configure(CONTEXT, YOUR_SITE_ID, YOUR_BASE_URL)' before making any ad call.");
        }

        // Create a thread to do that work in background
        Thread t = new Thread() {
            @Override
            public void run() {
                // Each loadAd call starts a new thread. The in-flight check in requestAd rejects
                // overlapping calls.
                requestAd();
            }
        };

        t.start();
    }

    /**
     * Changes the listener of this ad loader to the given listener
     * @param listener the listener to set or null to reset it.
     */
    public synchronized void setListener(@Nullable BiddingListener listener) {
        // This synchronizes on the manager itself, as the posted callbacks do, so a listener swap
        // never interleaves with a delivery.
        this.listener = listener;
    }

    /**
     * Notify current listener with an error on the UI thread
     *
     * @param e the error associated with the notification
     */
    private void notifyError(@NonNull final Exception e) {
        // The listener is read when the post runs on the main thread, so a listener cleared in the
        // meantime receives nothing.
        ThreadUtils.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (BiddingManager.this) {
                    if (listener != null) {
                        listener.onBiddingAdFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Notify current listener with a loaded biddingAd on the UI thread
     * @param ad the biddingAd loaded
     */
    private void notifyLoaded(@NonNull final BiddingAd ad) {
        // The ad is delivered to whichever listener is set when this runs on the main thread, or
        // to none.
        ThreadUtils.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (BiddingManager.this) {
                    if (listener != null) {
                        listener.onBiddingAdLoaded(ad);
                    }
                }
            }
        });
    }

    /**
     * Implementing this interface will allow you to track the bidding request success or failure.
     */
    public interface BiddingListener {
        /**
         * Called when an ad has been loaded and currently contains bid price information.
         * This method will be called on the main thread.
         * @param ad the loaded ad
         */
        void onBiddingAdLoaded(@NonNull BiddingAd ad);

        /**
         * Called when the bidding request has failed. This method will be called on the main thread.
         * @param e the error that caused the bidding request failure.
         */
        void onBiddingAdFailed(@NonNull Exception e);
    }
}
