/*
 * Runs eraseHistory on its own thread and calls the listener's onError when the returned map has a
 * non-null "error" entry, otherwise onComplete; a map without that key counts as success.
 */
package com.melvilia.basemanager;

import java.util.Map;

import api.HistoryEraser;

class HistoryResultThread extends Thread {

    final EraseHistoryCallback eraseCallback;
    final HistoryEraser result;

    HistoryResultThread(EraseHistoryCallback eraseHistoryCallback, HistoryEraser result) {
        super();
        this.eraseCallback = eraseHistoryCallback;
        this.result = result;
    }

    @Override
    public void run() {
        Map<String, Object> resultDict = this.result.eraseHistory();
        if (resultDict.get("error") != null) {
            this.eraseCallback.resultCallback.onError();
        } else {
            this.eraseCallback.resultCallback.onComplete();
        }
    }
}
