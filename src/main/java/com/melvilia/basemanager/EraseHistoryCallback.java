/*
 * Completes a history erase request: on failure it reports completion to resultCallback directly,
 * and on success it runs the erase on a new HistoryResultThread so the executor thread is not
 * held.
 */
package com.melvilia.basemanager;

import api.HistoryEraseListener;
import api.HistoryEraser;
import com.google.common.util.concurrent.FutureCallback;

class EraseHistoryCallback implements FutureCallback<HistoryEraser> {

    final HistoryEraseListener resultCallback;

    EraseHistoryCallback(BaseManager manager, HistoryEraseListener resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onFailure(Throwable tr) {
        this.resultCallback.onComplete();
    }

    @Override
    public void onSuccess(HistoryEraser result) {
        new HistoryResultThread(this, result).start();
    }
}
