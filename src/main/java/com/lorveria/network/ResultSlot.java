package com.lorveria.network;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Hands one result from a callback to a waiting background thread (null after 90 s). */
class ResultSlot<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    void setResult(T value) {
        result = value;
        latch.countDown();
    }

    T awaitResult(Runnable action) {
        action.run();
        try {
            latch.await(90, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
