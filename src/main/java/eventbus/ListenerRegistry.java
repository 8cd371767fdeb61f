package eventbus;

import com.google.common.eventbus.EventBus;

/**
 * The beacon SDK's event bus: Guava's EventBus; dispatch hands an event to each registered object's
 * {@code @Subscribe} methods that take its type, on the caller's thread.
 */
public class ListenerRegistry extends EventBus {
    public void dispatch(Object event) {
        post(event);
    }
}
