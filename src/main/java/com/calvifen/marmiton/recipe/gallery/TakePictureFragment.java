/*
 * Shows the "add a picture" panel of the recipe gallery: a blurred, dimmed copy of a picture, or a
 * plain colour when there is none, under a text that opens the picture-posting screen. The Picture
 * arrives through the arguments set by newInstance. onCreateView inflates and caches the views,
 * and onViewCreated sets up the background and the click handler. The recipe id for posting comes
 * from the gallery fragment, which is found by tag in the activity's fragment manager.
 */
package com.calvifen.marmiton.recipe.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TakePictureFragment extends Fragment
{
    private static final String FRAGMENT_PICTURE = "picture";
    private View contentView;
    private Picture picture;
    private ImageView blurImageView;
    private TextView addPictureTextView;

    /**
     * Stores the Picture, which may be null, in the arguments so it survives re-creation of the
     * fragment.
     */
    public static TakePictureFragment newInstance(Picture picture)
    {
        TakePictureFragment takePictureFragment = new TakePictureFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(FRAGMENT_PICTURE, picture);
        takePictureFragment.setArguments(arguments);
        return takePictureFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        Bundle arguments = getArguments();
        if (arguments != null) {
            picture = arguments.getParcelable(FRAGMENT_PICTURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // Views are inflated and looked up only once per instance; later calls return the cached
        // view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_take_picture, container, false);

            if (contentView == null) {
                return null;
            }

            blurImageView = (ImageView) contentView.findViewById(R.id.image_blur);
            addPictureTextView = (TextView) contentView.findViewById(R.id.text_photo_add_picture);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        setupBlurImageView();
    }

    /**
     * Each half checks its view for null, since findViewById returns null when the layout lacks
     * the id.
     */
    private void setupBlurImageView() {
        if (blurImageView != null) {
            blurImageView.setImageAlpha(138);
            // With a picture, the URL PictureHelper picks for the blur view is loaded blurred at
            // 25 over a black background. Without one, the background becomes the orange_middle
            // colour and nothing is loaded.
            if (picture != null) {

                String picUrl = PictureHelper.getPictureUrlForView(picture, blurImageView);

                Glide.with(getContext())
                        .load(picUrl)
                        .bitmapTransform(new BlurTransformation(getContext(), 25))
                        .into(blurImageView);
                blurImageView.setBackgroundColor(Color.BLACK);
            }
            else {
                blurImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange_middle));
            }
        }

        if (addPictureTextView != null) {
            addPictureTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click may arrive after the fragment has left its activity, so
                    // getActivity() is checked first. The gallery is looked up by the
                    // "gallery_pictures" tag, not as the parent fragment. If no GalleryFragment
                    // has that tag, the click does nothing.
                    if (getActivity() != null) {
                        Fragment fragment = getActivity().getSupportFragmentManager()
                                .findFragmentByTag("gallery_pictures");
                        if (fragment != null && fragment instanceof GalleryFragment) {
                            ActivityStarter.startPostPictureActivity(getActivity(), ((GalleryFragment) fragment).getRecipeId());
                        }
                    }
                }
            });
        }
    }
}
