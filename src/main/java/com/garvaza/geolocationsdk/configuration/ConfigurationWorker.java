/*
 * Runs as a WorkManager job that asks GeolocationHandler for a configuration, stores the returned
 * value through PreferencesHelper and then reports success. startWork returns an unresolved future
 * at once, and only the callback given to fetchConfiguration resolves it, so the work stays
 * pending until that callback runs.
 */
package com.garvaza.geolocationsdk.configuration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import preferences.PreferencesHelper;

import geolocation.GeolocationHandler;

public class ConfigurationWorker extends ListenableWorker {

    public ConfigurationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The configuration is saved before the future is set, so by the time WorkManager sees success
     * the value has already been handed to the preferences helper.
     */
    private static void storeAndComplete(PreferencesHelper psh, SettableFuture<Result> resultFuture, String config) {
        psh.saveConfiguration(config);

        resultFuture.set(Result.success());
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        final PreferencesHelper psh = new PreferencesHelper(getApplicationContext());

        final GeolocationHandler manager = new GeolocationHandler(psh);

        final SettableFuture<Result> resultFuture = SettableFuture.create();

        manager.fetchConfiguration(config -> storeAndComplete(psh, resultFuture, config));

        return resultFuture;
    }
}
