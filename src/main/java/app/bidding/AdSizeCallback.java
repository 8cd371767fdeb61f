package app.bidding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;

/**
 * Finds the size of the creative rendered inside an ad view, once it is laid out. A creative
 * that is not rendered in a web view (no bid creative) gives null.
 */
public final class AdSizeCallback {
    public interface Listener {
        void onSize(AdSize size);
    }

    private AdSizeCallback() {
    }

    public static void observe(View adView, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSize(findCreativeSize(adView)));
    }

    private static AdSize findCreativeSize(View view) {
        if (view instanceof WebView) {
            float density = view.getResources().getDisplayMetrics().density;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                return new AdSize(Math.round(view.getWidth() / density), Math.round(view.getHeight() / density));
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdSize size = findCreativeSize(group.getChildAt(i));
                if (size != null) return size;
            }
        }
        return null;
    }
}
