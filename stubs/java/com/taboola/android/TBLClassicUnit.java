// Stand-in for the Taboola SDK: a classic unit view. fetchContent fills it, on the main thread and without a network, with a plain
// placeholder ("Recommended for you" and the placement name), or reports a failure when Taboola.init was
// not called.
package com.taboola.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicUnit extends FrameLayout {
    private final String pageUrl;
    private final String placement;
    private final String mode;
    private final TBLClassicListener listener;

    TBLClassicUnit(Context context, String pageUrl, String placement, String mode, TBLClassicListener listener) {
        super(context);
        this.pageUrl = pageUrl;
        this.placement = placement;
        this.mode = mode;
        this.listener = listener;
    }

    public void fetchContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Taboola.getPublisherInfo() == null) {
                if (listener != null) listener.onAdReceiveFail("Taboola is not initialized");
                return;
            }
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Recommended for you\n" + placement);
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(placeholder);
            if (listener != null) listener.onAdReceiveSuccess();
        });
    }
}
