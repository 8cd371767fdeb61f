package com.calvifen.marmiton.base.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * {@link android.support.v4.view.ViewPager} that scales and fades its pages while scrolling.
 */
public class RoundViewPager extends ViewPager {

    // -------------------------------------------------------
    // Fields
    // -------------------------------------------------------
    /**
     * Minimum scale of a page during the transition.
     */
    private static final float MIN_SCALE = 0.75f;

    /**
     * Minimum alpha of a page during the transition.
     */
    private static final float MIN_ALPHA = 0.54f;

    /**
     * Page tag value for a transition that only fades the page.
     */
    public static final int PAGE_TRANSFORMATION_NONE = 2;

    /**
     * Page tag value for a transition that scales and fades the page.
     */
    public static final int PAGE_TRANSFORMATION_ROUND = 3;

    // -------------------------------------------------------
    // Initialization
    // -------------------------------------------------------
    public RoundViewPager(Context context) {
        super(context);
        initCustomPageTransformer();
    }

    public RoundViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomPageTransformer();
    }

    /**
     * Add to the current {@link android.support.v4.view.ViewPager} the {@link RoundPageTransformer}.
     */
    private void initCustomPageTransformer() {
        // false keeps the default drawing order of the pages.
        setPageTransformer(false, new RoundPageTransformer());
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    // -------------------------------------------------------
    // Inner class PageTransformer
    // -------------------------------------------------------
    /**
     * A custom page transformer applying the transformation given by the tag of each page.
     */
    private class RoundPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            // Every page needs an Integer tag holding PAGE_TRANSFORMATION_NONE or
            // PAGE_TRANSFORMATION_ROUND. Any other value leaves a visible page untouched.
            Integer transformation = (Integer) view.getTag();

            // Pages more than one width away are fully hidden.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);
            } else if (position <= 1) { // [-1,1]

                if (transformation == PAGE_TRANSFORMATION_NONE) {

                    // Calcul "alpha" and "translationX" variables.
                    float pageWidth = view.getWidth();
                    // For example, position 0.1 gives scale 0.9 and alpha 0.54 + 0.15 / 0.25 *
                    // 0.46 = 0.816. From position 0.25 on, the scale stays at 0.75 and the alpha
                    // at 0.54.
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    float alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
                    // This offset cancels the pager's scrolling, so the page stays in place and
                    // only fades. For example, width 400 at position 0.5 gives -200.
                    float horzMargin = pageWidth * -position;

                    view.setAlpha(alpha);
                    view.setTranslationX(horzMargin);
                    // The scale is reset in case this page was scaled under the round
                    // transformation earlier.
                    view.setScaleX(1f);
                    view.setScaleY(1f);

                } else if (transformation == PAGE_TRANSFORMATION_ROUND) {

                    // Get page width and height.
                    float pageWidth = view.getWidth();
                    float pageHeight = view.getHeight();

                    // Calcul "scaleFactor" (content scaling X AND Y) and the margins used to center views.
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Each margin is half the size lost to scaling. For example, height 800 at
                    // scale 0.75 gives 100.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                    // Is this view on the left ?
                    if (position < 0) {
                        // This pulls the left page toward the centre. For example, width 400,
                        // height 800 and scale 0.75 give 50 - 100 / 2 = 0.
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    }
                    // This view is on the right ?
                    else {
                        view.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    // Scale the page down (between MIN_SCALE and 1)
                    view.setScaleX(scaleFactor);
                    // The page is scaled equally on both axes, so its proportions are kept.
                    view.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) /
                                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }
}
