/*
 * Batches analytics events and posts them through an AnalyticsPoster. The track methods build an
 * Event2 from the device config, the consent result and optional label, value, beacon data and
 * location, then pass it to queueEvent. queueEvent drops events when there is no global consent,
 * adds the rest to a set, and arms a FlushTask through the Debouncer only when the scheduled flag
 * is clear. A ResetFlagTask clears that flag after 100 ms on a one-thread executor. FlushTask and
 * SendCallback read and change this object's package-visible fields directly.
 */
package analytics;

import android.location.Location;

import androidx.annotation.NonNull;

import api.AnalyticsPoster;

import app.consent3.ConsentResult;

import com.melvilia.basemanager.Logger;
import com.melvilia.basemanager.SdkConfig;

import com.google.common.base.Optional;

import eventbus.ListenerRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import scheduling.Debouncer;

public class Analytics {

    @NonNull
    private ScheduledExecutorService executor;
    AnalyticsPoster sender;
    Logger logger;
    private SdkConfig deviceInfo;
    public ConsentResult consent;
    ListenerRegistry listeners;
    /**
     * Events queued but not yet sent; as a HashSet it merges events that Event2.equals treats as
     * duplicates.
     */
    HashSet pendingEvents;
    /**
     * Volatile because ResetFlagTask clears it on the executor thread while queueEvent reads it on
     * the caller's thread.
     */
    volatile boolean scheduled;
    boolean enabled;
    private Debouncer throttler;
    /**
     * Static, so each new Analytics overwrites the value seen by all instances; it also sets the
     * Debouncer's delay.
     */
    public static long sessionStartTime;

    public Analytics(@NonNull AnalyticsPoster sender, @NonNull ListenerRegistry listeners,
                     @NonNull Logger logger, @NonNull ConsentResult consent,
                     @NonNull SdkConfig deviceInfo) {
        this.sender = sender;
        this.logger = logger;
        this.deviceInfo = deviceInfo;
        sessionStartTime = deviceInfo.getDebouncerDelay();
        this.consent = consent;
        this.listeners = listeners;
        // Registers this instance with the listener registry as soon as it is constructed.
        this.listeners.register(this);
        this.enabled = true;
        this.pendingEvents = new HashSet();
        this.throttler = new Debouncer(sessionStartTime);
        this.scheduled = false;
        this.executor = Executors.newScheduledThreadPool(1);
    }

    public void queueEvent(Event2 event) {
        if (!consent.consentManager.hasGlobalConsent()) {
            logger.warn("no consent: cannot send event");
            return;
        }
        // The event is stored even when a flush is already armed, so it goes out with that pending
        // flush.
        pendingEvents.add(event);
        if (scheduled) {
            return;
        }
        // The flag is set before scheduling, so calls during the next 100 ms only add to the set
        // and do not arm another flush.
        scheduled = true;
        // Allow the next flush to be scheduled again after 100 ms
        executor.schedule(new ResetFlagTask(this), 100, TimeUnit.MILLISECONDS);
        throttler.debounce(new FlushTask(this));
    }

    public void trackLocation(@NonNull String category, final String label, final String value,
                              final Location location) {
        queueEvent(new Event2(
                deviceInfo, consent, category, Optional.fromNullable(label),
                Optional.fromNullable(value), Optional.absent(), Optional.fromNullable(location)
        ));
    }

    public void trackBeacon(@NonNull String category, final String label,
                            final String value, final Beacon beacon,
                            final Location location) {
        // Beacon identifiers are turned into strings; the uuid is lower-cased so the same beacon
        // always produces the same text.
        HashMap<String, String> beaconData = new HashMap<>();
        beaconData.put("minor", beacon.getId3().toString());
        beaconData.put("major", beacon.getId2().toString());
        beaconData.put("uuid", beacon.getId1().toUuid().toString().toLowerCase());

        queueEvent(new Event2(
                deviceInfo, consent, category, Optional.fromNullable(label),
                Optional.fromNullable(value), Optional.fromNullable(beaconData),
                Optional.fromNullable(location)
        ));
    }

    public void trackRegion(@NonNull String category, final String label,
                            final String value, final Region region, final Location location) {
        // A region carries no minor or major value, so both are sent as "0" and only the region's
        // uuid is real.
        HashMap<String, String> beaconData = new HashMap<>();
        beaconData.put("minor", "0");
        beaconData.put("major", "0");
        beaconData.put("uuid", region.getId1().toUuid().toString().toLowerCase());

        queueEvent(new Event2(
                deviceInfo, consent, category, Optional.fromNullable(label),
                Optional.fromNullable(value), Optional.fromNullable(beaconData),
                Optional.fromNullable(location)
        ));
    }
}
