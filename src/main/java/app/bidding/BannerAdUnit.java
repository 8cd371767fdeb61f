package app.bidding;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner ad unit: its container and its sizes, the first one being the primary size.
 */
public final class BannerAdUnit extends AdUnit {
    private final ViewGroup container;
    private final List<int[]> sizes = new ArrayList<>();

    public BannerAdUnit(String configId, ViewGroup container, int width, int height) {
        super(configId);
        this.container = container;
        sizes.add(new int[]{width, height});
    }

    public void addSize(int width, int height) {
        sizes.add(new int[]{width, height});
    }
}
