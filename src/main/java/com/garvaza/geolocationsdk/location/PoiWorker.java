/*
 * Runs as a WorkManager job that asks PoiManager to refresh its points of interest. The future
 * returned by startWork stays unresolved until the refresh callback fires, and then it reports
 * success.
 */
package com.garvaza.geolocationsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import poi.PoiManager;

public class PoiWorker extends ListenableWorker {

    public PoiWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    private static void completeWork(SettableFuture<Result> resultFuture) {
        resultFuture.set(Result.success());
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        final SettableFuture<Result> resultFuture = SettableFuture.create();
        final PoiManager manager = new PoiManager(getApplicationContext());

        // The callback takes no argument, so the job reports success whenever it is called,
        // whatever the refresh produced.
        manager.refreshPois(() -> completeWork(resultFuture));

        return resultFuture;
    }
}
