/*
 * Immutable event that pairs a payload with its Class token. Both constructor arguments pass
 * through NullChecks.checkNotNull before being stored, and toString prints both.
 */
package app.event;

import app.common.NullChecks;

public class Event2<T> {
    private final T payload;
    private final Class<T> type;

    public Event2(Class<T> type, T payload) {
        this.type = NullChecks.checkNotNull(type);
        this.payload = NullChecks.checkNotNull(payload);
    }

    public T getPayload() {
        return this.payload;
    }

    public Class<T> getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return String.format("Event{type: %s, payload: %s}", new Object[]{this.type, this.payload});
    }
}
