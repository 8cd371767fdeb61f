/*
 * Looks up the device advertising id through Google Play services and wraps it in a ConsentResult
 * with the shared ConsentManager. getAdvertisingIdInfo blocks and cannot run on the main thread,
 * so call() has to run on a worker thread. Any failure is logged, and call() still returns a
 * result holding a fixed id instead of throwing.
 */
package app.consent3;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melvilia.basemanager.Logger;

import java.util.concurrent.Callable;

import java.util.Optional;

public class AdvertisingIdTask implements Callable {
    @NonNull
    private ConsentManager consentManager;
    @NonNull
    private Context context;
    @NonNull
    private Logger logger;

    public AdvertisingIdTask(@NonNull Context context, @NonNull Logger logger, @NonNull ConsentManager consentManager) {
        if (context != null) {
            this.context = context;
            this.logger = logger;
            this.consentManager = consentManager;
            return;
        }
        throw new IllegalArgumentException("context is missing");
    }

    @Override
    public Object call() {
        // Starts false so that both failure paths report ad tracking as not allowed.
        boolean adTrackingAllowed = false;
        ConsentResult consentResult;
        try {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            // XOR with true negates the flag: limited tracking enabled gives false, and disabled
            // gives true.
            adTrackingAllowed = true ^ advertisingIdInfo.isLimitAdTrackingEnabled();
            consentResult = new ConsentResult(adTrackingAllowed, this.consentManager, Optional.ofNullable(advertisingIdInfo.getId()).map(new LowercaseMapper(this)));
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            this.logger.error(e.getMessage());
            consentResult = new ConsentResult(adTrackingAllowed, this.consentManager, Optional.of("00000000-0000-0000-0000-000000000000"));
        } catch (Exception exception) {
            this.logger.error(exception.getMessage());
            consentResult = new ConsentResult(adTrackingAllowed, this.consentManager, Optional.of("00000000-0000-0000-0000-000000000000"));
        }
        return consentResult;
    }
}
