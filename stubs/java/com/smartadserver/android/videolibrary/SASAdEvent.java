// Stand-in for the Smart AdServer video SDK (closed): an event of the video ad sequence.
package com.smartadserver.android.videolibrary;

public class SASAdEvent {
    public static final int EVENT_TYPE_SEQUENCE_STARTED = 0;
    public static final int EVENT_TYPE_SEQUENCE_ENDED = 1;

    private final int eventType;

    public SASAdEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
