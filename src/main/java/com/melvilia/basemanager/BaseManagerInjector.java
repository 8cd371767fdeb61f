/*
 * Static helpers that reach BaseManager's package-private setLogger and setEventBus, each of which
 * keeps only the first value injected.
 */
package com.melvilia.basemanager;

import eventbus.ListenerRegistry;

public final class BaseManagerInjector {

    public static void injectLogger(BaseManager baseManager, Logger engineFactory) {
        baseManager.setLogger(engineFactory);
    }

    public static void injectEventBus(BaseManager baseManager, ListenerRegistry listenerRegistry) {
        baseManager.setEventBus(listenerRegistry);
    }
}
