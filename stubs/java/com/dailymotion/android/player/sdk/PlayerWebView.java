// Stand-in for the Dailymotion player SDK (com.dailymotion.android.player.sdk.PlayerWebView): a plain WebView.
// initialize() keeps the embed base URL and query parameters; load() opens <base><video>?<query> in the view and
// reports the player's events (ready once the page is asked for, an error when no video id is given) on the main thread.
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import com.dailymotion.android.player.sdk.events.PlayerErrorEvent;
import com.dailymotion.android.player.sdk.events.PlayerEvent;
import com.dailymotion.android.player.sdk.events.PlayerReadyEvent;

public class PlayerWebView extends WebView {

    public interface EventListener {
        void onEvent(PlayerEvent event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String baseUrl;
    private final Map<String, String> queryParameters = new HashMap<>();
    private final Map<String, String> httpHeaders = new HashMap<>();
    private EventListener eventListener;

    public PlayerWebView(Context context) {
        super(context);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void initialize(String baseUrl, Map<String, String> queryParameters, Map<String, String> httpHeaders) {
        this.baseUrl = baseUrl;
        this.queryParameters.clear();
        this.queryParameters.putAll(queryParameters);
        this.httpHeaders.clear();
        this.httpHeaders.putAll(httpHeaders);
    }

    public void load(Map<String, ?> params) {
        Object video = params.get("video");
        if (baseUrl == null || video == null || video.toString().isEmpty()) {
            dispatch(new PlayerErrorEvent(baseUrl == null ? "player not initialized" : "no video id"));
            return;
        }
        Uri.Builder builder = Uri.parse(baseUrl + video).buildUpon();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        loadUrl(builder.build().toString(), httpHeaders);
        dispatch(new PlayerReadyEvent());
    }

    private void dispatch(PlayerEvent event) {
        handler.post(() -> {
            if (eventListener != null) eventListener.onEvent(event);
        });
    }
}
