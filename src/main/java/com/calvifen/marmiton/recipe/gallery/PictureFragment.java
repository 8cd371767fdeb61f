/*
 * Shows one gallery picture full size over a blurred, partly transparent copy of itself, and lets
 * callers read the displayed bitmap. newInstance stores the Picture in the arguments, onCreate
 * reads it back, onCreateView inflates and caches the layout, and onViewCreated starts the Glide
 * loads. The blurred background request is chained from the sharp image's success callback, so it
 * runs only after that load succeeds. The fallback drawable id is kept across instance-state
 * saves, and the fragment takes part in SmartFragmentV4's ad handling through its Smart info and
 * view references.
 */
package com.calvifen.marmiton.recipe.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PictureFragment extends SmartFragmentV4
{
    /**
     * Argument and saved-state keys. 0 marks "no drawable chosen yet", since Android resource ids
     * are never 0.
     */
    private static final String FRAGMENT_PICTURE = "picture";
    private static final String FRAGMENT_FAIL_DRAWABLE_RES = "fail_drawable_res";
    private static final int INVALID_DRAWABLE_RES_ID = 0;

    private View contentView;
    private Picture picture;
    private ImageView recipeImageView;
    private ImageView blurImageView;
    /**
     * Drawable Glide shows when the picture fails to load. It stays 0 until onViewCreated picks
     * the default or onViewStateRestored restores a saved value.
     */
    private int failDrawableRes;

    /**
     * The Picture goes through the arguments rather than a constructor parameter, so it survives
     * the framework recreating the fragment with its no-argument constructor.
     */
    public static PictureFragment newInstance(Picture picture)
    {
        PictureFragment pictureFragment = new PictureFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(FRAGMENT_PICTURE, picture);
        pictureFragment.setArguments(arguments);
        return pictureFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stays null when no arguments were set, and the URL lookup in onViewCreated then
            // receives null.
            picture = arguments.getParcelable(FRAGMENT_PICTURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The inflated view and its image views are kept in fields, so a second onCreateView on
        // the same instance returns the existing view instead of inflating again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_picture, container, false);

            if (contentView == null) {
                return null;
            }

            recipeImageView = (ImageView) contentView.findViewById(R.id.image_recipe);
            blurImageView = (ImageView) contentView.findViewById(R.id.image_blur);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // Alpha 138 on the 0–255 image-alpha scale keeps the blurred background partly
        // transparent.
        blurImageView.setImageAlpha(138);
        GalleryFragment galleryFragment = (GalleryFragment) getParentFragment();

        // When no drawable id was set, the helper's default image is used, so the error
        // placeholder is never resource 0.
        if (failDrawableRes == INVALID_DRAWABLE_RES_ID) {
            failDrawableRes = PictureHelper.getDefaultImageId(null);
        }

        // The URL is chosen for recipeImageView and reused for the blurred load, so both views
        // request the same image. The sharp load goes through asBitmap into a
        // BitmapImageViewTarget, which is why getBitmap later finds a BitmapDrawable there.
        final String pictureUrl = PictureHelper.getPictureUrlForView(picture, recipeImageView);

        // Once the picture is loaded, load it again blurred into the background view
        Glide.with(getContext())
                .load(pictureUrl)
                .asBitmap()
                .error(failDrawableRes)
                .into(new BitmapImageViewTarget(recipeImageView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        super.onResourceReady(bitmap, anim);
                        // Glide may deliver the bitmap after the fragment has been detached, when
                        // getContext() returns null, and the blurred load is then skipped. It
                        // never runs after a failed load, since only the error drawable is set
                        // then.
                        if (getContext() != null) {
                            Glide.with(getContext())
                                    .load(pictureUrl)
                                    .bitmapTransform(new BlurTransformation(getContext(), 25))
                                    .crossFade()
                                    .into(blurImageView);
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Log.d("MARMITON", "Fragment - onSaveInstanceState - (" + getClass().getSimpleName() + ")");
        // Only the fallback drawable id is saved; the Picture comes back from the arguments.
        outState.putInt(FRAGMENT_FAIL_DRAWABLE_RES, failDrawableRes);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        Log.d("MARMITON", "Fragment - onViewStateRestored - (" + getClass().getSimpleName() + ")");

        // savedInstanceState is null on a first creation, which leaves the field unchanged.
        if (savedInstanceState != null) {
            failDrawableRes = savedInstanceState.getInt(FRAGMENT_FAIL_DRAWABLE_RES, INVALID_DRAWABLE_RES_ID);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // Signals the SmartFragmentV4 base on every resume, with both flags true.
        setSmartReady(true, true);
    }

    /**
     * Returns the bitmap shown in the sharp view. It returns null when the view isn't created yet,
     * when nothing has loaded, or when the drawable isn't a BitmapDrawable, such as an error
     * placeholder of another drawable type.
     */
    public Bitmap getBitmap()
    {
        if (recipeImageView != null) {
            Drawable drawable = recipeImageView.getDrawable();

            if (drawable != null && drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    @Override
    public SmartInfo getSmartInfo()
    {
        // Builds the Smart info from the provider singleton with a fixed structure id.
        SmartAdServerProvider smart = SmartAdServerProvider.getInstance(getContext());
        String smartStructureId = "322623";
        return smart.createSmart(smartStructureId, "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences()
    {
        // A single view reference is handed to the base class's ad handling.
        return new SmartAdViewReference[]{
                new NetmetrixAdViewReference(),
        };
    }
}
