/*
 * Shows one full-size picture as a page of the gallery pager. The picture arrives through the
 * arguments and is read in onCreate. onCreateView builds a stretched ImageView and loads the image
 * into it. A tap asks the host GalleryActivity to compute its panel animation. Ad info comes from
 * the host activity rather than from this fragment.
 */
package com.calvifen.marmiton.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.smart.SmartPapFragment;
import com.calvifen.marmiton.activities.GalleryActivity;
import com.calvifen.marmiton.object.Picture;
import com.calvifen.marmiton.old.common.MCommon;

public class GalleryFragment extends SmartPapFragment {

    /***
     * Attributes
     */

    private static final String FRAGMENT_PICTURE = "picture";

    private Picture picture;

    private ImageView imageView;

    /***
     * Interface methods
     */

    /***
     * factory of the class
     */
    public static GalleryFragment newInstance(Picture picture, int positionFragmentInPager) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_PICTURE, picture);
        // Uses the same key string as DealFragment's position constant; onCreate here does not
        // read it.
        args.putInt("position_in_pager", positionFragmentInPager);
        fragment.setArguments(args);

        return fragment;
    }

    /***
     * Method where we initialize the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // picture stays null when there are no arguments, and the image load below needs it.
            picture = bundle.getParcelable(FRAGMENT_PICTURE);
        }
    }

    /***
     * UI creation
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The ImageView is kept in a field and built only once per fragment instance. Later view
        // creations return the same view without reloading the image.
        if (imageView == null) {
            imageView = new ImageView(getActivity());
            // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            MCommon common = MCommon.getInstance(getActivity());

            common.getGalleryImageLoader().displayImage(picture.getUrl(), imageView,
                    common.getFullSizePictureOptions());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard skips taps that arrive while the fragment is detached; the cast
                    // requires the host to be a GalleryActivity.
                    if (getActivity() != null) {
                        ((GalleryActivity) getActivity()).computeAnimationGalleryPanel();
                    }
                }
            });
        }

        // The data argument is ignored; the call passes straight on to the base class's
        // no-argument loadContentView.
        loadContentView(null);

        return imageView;
    }

    @Override
    public void loadContentView(Object data) {
        loadContentView();
    }

    @Override
    protected Smart getSmartInfo() {
        // Reads the ad info from the host, which must be a SmartActivity.
        return ((SmartActivity) getActivity()).getSmartInfo();
    }
}
