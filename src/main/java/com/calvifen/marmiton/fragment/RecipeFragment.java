/*
 * Shows one recipe sheet inside a pager and manages its muted inline video, which starts and stops
 * as the user scrolls. onCreate reads the recipe id and checks for Wi-Fi, onCreateView binds the
 * views and sizes the picture, and onViewCreated tries CacheHandler before sendRequest, which
 * tries CacheUtil and then a Volley GET. Every successful path stores the recipe in the shared
 * field and calls loadContentView, which fills the sheet, picks the videos and registers the
 * scroll listener. The playVideo, autoPlay, currentPosition and wasPlayingVideoOnQuit fields are
 * shared by the scroll listener, startContentVideo, stopContentVideo, onPause and onResume. The
 * host activity is cast to RecipeActivity throughout.
 */
package com.calvifen.marmiton.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.util.Connectivity;
import com.calvifen.marmiton.activities.GalleryActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.activities.RecipesListActivity;
import com.calvifen.marmiton.activities.VideoActivity;
import com.calvifen.marmiton.activities.WebViewActivity;
import com.calvifen.marmiton.enums.DrawerVirtualEnum;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.Video;
import com.calvifen.marmiton.task.RecipesJsonRequest;
import com.calvifen.marmiton.util.CacheHandler;
import com.calvifen.marmiton.util.CacheUtil;
import com.calvifen.marmiton.util.TypeFaceHelper;
import com.calvifen.marmiton.util.UrlGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The fragment is its own Volley success and error listener, and its own click listener for the
 * like button and the first video thumbnail.
 */
public class RecipeFragment extends SmartAbstractFragment implements Response.Listener<ArrayList<Recipe>>, Response.ErrorListener, View.OnClickListener {

    /**
     * Argument key for the recipe id. The pager position is stored under a literal key and is not
     * read in this class.
     */
    private static final String FRAGMENT_RECIPE_ID = "recipe_id";

    /**
     * Inline player for the main video. onCreateView hides it when there is no Wi-Fi.
     */
    private VideoView videoView;
    /**
     * Holds R.id.layout_video. loadVideoLayout declares a local variable with the same name, so
     * only the scroll listener and onCreateView use this field.
     */
    private View videoLayout;

    private ImageView equalizerImage;

    /**
     * Stays null until a cache hit or onResponse sets it. loadContentView and the click handlers
     * dereference it without a null check.
     */
    private Recipe recipe;

    private View loadingView, contentView, errorView;

    /**
     * 0 means no id was supplied, and sendRequest shows the error view in that case.
     */
    private int recipeId = 0;

    /**
     * Computed once in onCreate. It gates both the player's visibility and the scroll listener's
     * autoplay.
     */
    private boolean connectionFast;

    /**
     * True between startContentVideo and stopContentVideo. The scroll listener reads it so it does
     * not start the video twice.
     */
    private boolean playVideo = false;

    /**
     * Set when the scroll listener starts the video. onResume restores playback only when this is
     * set, and the listener stops only a video it started.
     */
    private boolean autoPlay = false;

    /**
     * Set by onPause if the video was playing. onResume reads it to decide whether to call start
     * again.
     */
    private boolean wasPlayingVideoOnQuit = false;

    /**
     * Playback position in milliseconds, saved on pause or stop. It is passed to seekTo when
     * playback resumes.
     */
    private int currentPosition = 0;

    /**
     * Main video chosen by loadVideoLayout. onClick reads it for the first thumbnail.
     */
    private Video video;

    /**
     * Stores the recipe id and the pager position in the arguments bundle, so the values survive
     * when the fragment is recreated.
     */
    public static RecipeFragment newInstance(int recipeId, int positionFragmentInPager) {
        RecipeFragment recipeFragment = new RecipeFragment();

        Bundle args = new Bundle();
        args.putInt("position_in_pager", positionFragmentInPager);
        args.putInt(FRAGMENT_RECIPE_ID, recipeId);
        recipeFragment.setArguments(args);
        return recipeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Uses the application instance, so the check does not depend on the activity being
        // attached.
        connectionFast = Connectivity.isConnectedWifi(MarmitonApplication.getInstance());

        if (bundle != null) {
            // A missing key falls back to 0, which sendRequest later treats as an error.
            recipeId = bundle.getInt(FRAGMENT_RECIPE_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe, container, false);
        if (view != null) {
            contentView = view.findViewById(R.id.content_view);
            errorView = view.findViewById(R.id.error_text);
            loadingView = view.findViewById(R.id.progressbar);
            videoLayout = view.findViewById(R.id.layout_video);
            videoView = ((VideoView) view.findViewById(R.id.video_player));
            equalizerImage = ((ImageView) view.findViewById(R.id.image_equalizer));

            // Without Wi-Fi the player and the equalizer stay hidden. The scroll listener also
            // checks connectionFast, so autoplay never starts.
            if(!connectionFast) {
                videoView.setVisibility(View.GONE);
                view.findViewById(R.id.image_equalizer).setVisibility(View.GONE);
            }

            bindSmartBanner(view);

            // Screen width is cached under "screen_width". A value of 0 means not yet measured; in
            // that case the display is measured once and the width is saved with apply.
            SharedPreferences pref = getActivity().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            int width = pref.getInt("screen_width", 0);
            if(width == 0){
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("screen_width", width);
                editor.apply();
            }

            // Picture height follows the 320x184 picture ratio
            view.findViewById(R.id.image_recipe).getLayoutParams().height = (int)Math.ceil(width / 1.73913f);
            // The frame is the picture height plus 20dp. For a 720 px width the picture is roughly
            // 414 px tall and the frame is that plus 20dp converted to pixels.
            view.findViewById(R.id.layout_image).getLayoutParams().height = (int)Math.ceil(width / 1.73913f) + AufConverter.dpToPx(getActivity(), 20);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First cache lookup, keyed by the id as a string. A hit fills the sheet right away with
        // no loading state.
        Recipe recipeCache = CacheHandler.loadRecipe(MarmitonApplication.getInstance(), String.valueOf(recipeId));

        if (recipeCache != null) {
            recipe = recipeCache;
            loadContentView();
        } else {
            // On a miss, sendRequest shows the loading view and tries the second cache before the
            // network.
            sendRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback is restored only for a video the scroll listener started. It seeks to the
        // position that onPause saved.
        if(videoView != null && autoPlay) {
            videoView.seekTo(currentPosition);

            if(wasPlayingVideoOnQuit) {
                videoView.start();

                // At position 0 this repeats the focus request and delayed redraw from
                // loadVideoLayout.
                if(currentPosition == 0) {
                    videoView.requestFocus();
                    videoView.postInvalidateDelayed(100);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(videoView != null) {
            // Records whether the video was playing before pausing it. The position is read after
            // pause, so onResume seeks to where playback actually stopped.
            if(playVideo) {
                wasPlayingVideoOnQuit = true;
            }
            videoView.pause();
            currentPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is registered on contentView's tree observer and touches this fragment's
        // views, so it is removed before the view hierarchy goes away.
        removeScrollListener();
        super.onDestroyView();
    }

    /**
     * Requires recipe to be non-null and the view to exist. Difficulty and cost are read as
     * 1-based indexes into string arrays, so 1 maps to the first entry. showContentView runs even
     * when getView is null.
     */
    public void loadContentView() {
        final View v = getView();

        if (v != null) {
            // Prefers the 320x184 picture and falls back to 220x170 when that URL is empty.
            String picture = recipe.getPictureUrl("picture320x184");
            if (TextUtils.isEmpty(picture)) {
                picture = recipe.getPictureUrl("picture220x170");
            }
            // Display options come from RecipeActivity only when the fragment is attached.
            // Otherwise the loader's defaults are used.
            if(getActivity() != null) {
                ImageLoader.getInstance().displayImage(picture, ((ImageView) v.findViewById(R.id.image_recipe)), ((RecipeActivity)getActivity()).getDisplayImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(picture, ((ImageView) v.findViewById(R.id.image_recipe)));
            }

            final TextView privateCommentText = ((TextView) v.findViewById(R.id.text_private_comment));
            // The private comment is shown only when it is non-empty, prefixed with a localized
            // label.
            if (!TextUtils.isEmpty(recipe.getPrivateComment()) && privateCommentText != null) {
                privateCommentText.setText(getString(R.string.activity_recipe_private_comment) + recipe.getPrivateComment());
                v.findViewById(R.id.text_private_comment).setVisibility(View.VISIBLE);
            }

            TypeFaceHelper.setCustomFont(getActivity(), v.findViewById(R.id.text_title));
            ((TextView) v.findViewById(R.id.text_title)).setText(recipe.getTitle());
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.layout_rate);
            int rate = recipe.getRating();
            // Children whose index is at or above the rating are made invisible. With 5 stars and
            // a rating of 3, indexes 3 and 4 are hidden; a rating of 0 hides all of them.
            for (int i = 0; i < ll.getChildCount(); i++) {
                if (i > rate - 1) {
                    ll.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
            // The plural resource picks its wording from picturesCount, and the same count fills
            // the text.
            int picturesCount = recipe.getPicturesCount();
            ((TextView) v.findViewById(R.id.text_pictures_count)).setText(getResources().getQuantityString(R.plurals.activity_recipe_pictures_count, picturesCount, picturesCount));
            if (picturesCount != 0) {
                // With photos, tapping the picture flags the activity as going to the gallery,
                // then opens GalleryActivity with the recipe id and its Smart info.
                v.findViewById(R.id.image_recipe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() != null) {
                            ((RecipeActivity)getActivity()).setBackFromGallery(true);
                        }

                        AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "show-more-photos", "recipe-sheet");
                        Bundle bundle = new Bundle();
                        bundle.putInt("gallery_recipe_id", recipe.getId());
                        bundle.putParcelable("gallery_smart_info", recipe.getSmart());
                        Intent gallery = new Intent(getActivity(), GalleryActivity.class);
                        gallery.putExtras(bundle);
                        startActivity(gallery);
                    }
                });
            } else {
                // With no photos, a placeholder is shown and tapping the picture asks the activity
                // to add a photo.
                v.findViewById(R.id.image_no_photo).setVisibility(View.VISIBLE);
                v.findViewById(R.id.image_recipe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RecipeActivity)getActivity()).addPhoto();
                    }
                });
            }
            ((TextView) v.findViewById(R.id.text_difficulty)).setText(getResources().getStringArray(R.array.activity_recipe_difficulty)[recipe.getDifficulty() - 1]);
            ((TextView) v.findViewById(R.id.text_cost)).setText(getResources().getStringArray(R.array.activity_recipe_cost)[recipe.getCost() - 1]);
            ((TextView) v.findViewById(R.id.text_preparation_time)).setText(getString(R.string.activity_recipe_time, recipe.getPreparationTime()));
            ((TextView) v.findViewById(R.id.text_cooking_time)).setText(getString(R.string.activity_recipe_time, recipe.getCookingTime()));
            ((TextView) v.findViewById(R.id.text_servings)).setText(getString(R.string.activity_recipe_servings, recipe.getServings()));
            ((TextView) v.findViewById(R.id.text_ingredient)).setText(recipe.getIngredientList());
            ((TextView) v.findViewById(R.id.text_preparation_text)).setText(recipe.getPreparationList());

            // Brand recipes show a section whose logo opens the brand URL and whose name opens the
            // author's recipe list. Other recipes hide the section.
            if (recipe.isBrandRecipe()) {
                v.findViewById(R.id.layout_brand).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.text_brand)).setText(getString(R.string.all_sponsorized_recipes) + " " + recipe.getBrandName());
                ImageLoader.getInstance().displayImage(recipe.getBrandLogo(), ((ImageView) v.findViewById(R.id.image_brand)));
                // Opens the brand URL in a full-screen web view and logs the brand name in the
                // analytics event.
                v.findViewById(R.id.image_brand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recipe != null) {
                            AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "brand-logo-selected-" + recipe.getBrandName(), "others");
                            Intent i = new Intent(getActivity(), WebViewActivity.class);
                            i.putExtra("webview_url", recipe.getBrandUrl());
                            i.putExtra("webview_type", DrawerVirtualEnum.FULL_WEBVIEW.ordinal());
                            startActivity(i);
                        }
                    }
                });
                // Opens the list of recipes by the recipe's author. If UrlGenerator returns null,
                // the tap is only logged.
                v.findViewById(R.id.text_brand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recipe != null) {
                            AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "brand-recipes-selected-" + recipe.getBrandName(), "user-recipes-list");
                            URL url2 = UrlGenerator.getUserRecipesURL(recipe.getAuthor());
                            if (url2 != null) {
                                Intent intent = new Intent(getActivity(), RecipesListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("recipes_list_url", url2.toString());
                                bundle.putString("recipes_list_title", getString(R.string.activity_user_recipes_title) + " " + recipe.getAuthor());
                                intent.putExtras(bundle);
                                ((RecipeActivity)getActivity()).pushIntentWithAnimation(intent, R.anim.push_left_in, com.calvifen.common.sharing.R.anim.push_left_out);
                            }
                        }
                    }
                });
            } else {
                v.findViewById(R.id.layout_brand).setVisibility(View.GONE);
            }

            loadFacebookLayout(v);

            loadVideoLayout(v);

            // The listener is added after loadVideoLayout has set up the player and hidden any
            // empty video section, so the first scroll sees the final layout.
            addScrollListener();

            loadOtherRecipeLayout(v);

            loadSmartAd();

        }
        // Hides the loading and error views once the sheet is filled.
        showContentView();
    }

    /**
     * Shows the like count. Taps on the like image go to onClick.
     */
    private void loadFacebookLayout(@NonNull View v) {
        ((TextView)v.findViewById(R.id.text_recipe_like)).setText(String.valueOf(recipe.getLikes()));
        v.findViewById(R.id.image_recipe_like).setOnClickListener(this);
    }

    /**
     * Fills up to three video slots. With the recipe's own video and associated [A, B, C], the
     * slots get the own video, A and B. With no own video and associated [A, B], they get A and B,
     * and slot 3 is hidden.
     */
    private void loadVideoLayout(@NonNull View v) {

        v.findViewById(R.id.layout_video_1_thumb).setOnClickListener(this);

        ArrayList<Video> associatedVideos = recipe.getAssociatedVideos();
        Video video2 = null;
        Video video3 = null;

        if(recipe.getVideo() != null) {
            video = recipe.getVideo();
            if(associatedVideos != null) {
                if(associatedVideos.size() > 0) {
                    video2 = associatedVideos.get(0);
                }
                if(associatedVideos.size() > 1) {
                    video3 = associatedVideos.get(1);
                }
            }
        } else if(associatedVideos != null) {
            if(associatedVideos.size() > 0) {
                video = associatedVideos.get(0);
            }
            if(associatedVideos.size() > 1) {
                video2 = associatedVideos.get(1);
            }
            if(associatedVideos.size() > 2) {
                video3 = associatedVideos.get(2);
            }
        }

        // This local variable shadows the videoLayout field and is reused for each of the three
        // slots.
        View videoLayout = v.findViewById(R.id.layout_video_1);
        if(video != null) {
            loadVideoView(video, videoLayout, true);
            ((TextView)v.findViewById(R.id.text_video_title)).setText(video.getTitle());

            // The inline player prefers the HLS URL and falls back to SD. The thumbnail tap
            // instead falls back to HD.
            String s = TextUtils.isEmpty(video.getHlsURL())? video.getSdURL() : video.getHlsURL();
            videoView.setVideoURI(Uri.parse(s));
            videoView.requestFocus();
            videoView.postInvalidateDelayed(100);
            videoView.setDrawingCacheEnabled(true);
            // Sets a 240dp height in pixels; a density of 2 gives 480 px.
            videoView.getLayoutParams().height = (int)(240*(getResources().getDisplayMetrics().density));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Inline playback is muted by setting both channels to zero volume.
                    mp.setVolume(0f, 0f);
                }
            });
            // When playback ends, only the equalizer animation stops. playVideo stays true, so
            // scrolling does not restart the video.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(equalizerImage != null) {
                        AnimationDrawable frameAnimation = (AnimationDrawable) equalizerImage.getBackground();
                        frameAnimation.stop();
                    }
                }
            });
        } else {
            // Hiding R.id.layout_video makes the scroll listener's visibility check fail, so
            // autoplay never runs.
            v.findViewById(R.id.layout_video).setVisibility(View.GONE);
        }

        videoLayout = v.findViewById(R.id.layout_video_2);
        if(video2 != null) {
            loadVideoView(video2, videoLayout, false);
        } else {
            videoLayout.setVisibility(View.GONE);
        }

        videoLayout = v.findViewById(R.id.layout_video_3);
        if(video3 != null) {
            loadVideoView(video3, videoLayout, false);
        } else {
            videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a slot's title, poster and duration when those views exist. The main slot uses the HD
     * poster and the others use SD.
     */
    private void loadVideoView(final Video videoItem, @NonNull View view, boolean autoplayVideo) {
        TextView titleText = (TextView) view.findViewById(R.id.text_video_title);
        if(titleText != null) {
            titleText.setText(videoItem.getTitle());
        }

        ImageView videoImage = (ImageView) view.findViewById(R.id.image_video);
        if(videoImage != null) {
            ImageLoader.getInstance().displayImage(autoplayVideo? videoItem.getHdPosterURL() : videoItem.getSdPosterURL(), videoImage);
        }

        TextView durationText = (TextView) view.findViewById(R.id.text_video_duration);
        if(durationText != null) {
            // Converts seconds to a zero-padded mm:ss string, so 125 becomes "02:05". From 100
            // minutes up, the minutes take three digits.
            int duration = videoItem.getDuration();
            int min = duration / 60;
            int sec = duration % 60;
            durationText.setText((min<10? "0"+String.valueOf(min) : String.valueOf(min)) + ":" + (sec<10? "0"+String.valueOf(sec) : String.valueOf(sec)));
        }

        // Opens the full video player, preferring HLS and falling back to HD, and passes the
        // fragment recipe's Smart info.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "associated-video-selected", "recipe-sheet");
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("video_url", TextUtils.isEmpty(videoItem.getHlsURL())? videoItem.getHdURL() : videoItem.getHlsURL());
                Smart smartInfo = recipe.getSmart();
                bundle.putParcelable("video_smart", smartInfo);
                intent.putExtras(bundle);
                ((RecipeActivity)getActivity()).pushIntentWithAnimation(intent, 0, 0);
            }
        });
    }

    /**
     * Fills up to three similar-recipe slots and three associated-recipe slots. A null or empty
     * list hides both the header and the block for that list.
     */
    private void loadOtherRecipeLayout(@NonNull View v) {
        ArrayList<Recipe> similarsRecipes = recipe.getSimilarRecipes();
        if(similarsRecipes != null && !similarsRecipes.isEmpty()) {
            Recipe similarRecipe = similarsRecipes.get(0);
            View similarRecipeView = v.findViewById(R.id.layout_recipe_similar_1);
            loadOtherRecipeView(similarRecipe, similarRecipeView);

            if(similarsRecipes.size() > 1) {
                Recipe similarRecipe1 = similarsRecipes.get(1);
                similarRecipeView = v.findViewById(R.id.layout_recipe_similar_2);
                loadOtherRecipeView(similarRecipe1, similarRecipeView);
            } else {
                v.findViewById(R.id.layout_recipe_similar_2).setVisibility(View.GONE);
            }

            if(similarsRecipes.size() > 2) {
                Recipe similarRecipe1 = similarsRecipes.get(2);
                similarRecipeView = v.findViewById(R.id.layout_recipe_similar_3);
                loadOtherRecipeView(similarRecipe1, similarRecipeView);
            } else {
                v.findViewById(R.id.layout_recipe_similar_3).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.layout_recipes_similars_header).setVisibility(View.GONE);
            v.findViewById(R.id.layout_recipes_similars).setVisibility(View.GONE);
        }



        ArrayList<Recipe> associatedRecipes = recipe.getAssociatedRecipes();
        if(associatedRecipes != null && !associatedRecipes.isEmpty()) {
            Recipe associatedRecipe = associatedRecipes.get(0);
            View associatedRecipeView = v.findViewById(R.id.layout_recipe_associated_1);
            loadOtherRecipeView(associatedRecipe, associatedRecipeView);

            if(associatedRecipes.size() > 1) {
                Recipe associatedRecipe1 = associatedRecipes.get(1);
                associatedRecipeView = v.findViewById(R.id.layout_recipe_associated_2);
                loadOtherRecipeView(associatedRecipe1, associatedRecipeView);
            } else {
                v.findViewById(R.id.layout_recipe_associated_2).setVisibility(View.GONE);
            }

            if(associatedRecipes.size() > 2) {
                Recipe associatedRecipe1 = associatedRecipes.get(2);
                associatedRecipeView = v.findViewById(R.id.layout_recipe_associated_3);
                loadOtherRecipeView(associatedRecipe1, associatedRecipeView);
            } else {
                v.findViewById(R.id.layout_recipe_associated_3).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.layout_recipes_associated_header).setVisibility(View.GONE);
            v.findViewById(R.id.layout_recipes_associated).setVisibility(View.GONE);
        }
    }

    /**
     * The recipe parameter shadows the field, so this method and its click handler use the related
     * recipe.
     */
    private void loadOtherRecipeView(final Recipe recipe, @NonNull View view) {
        ImageLoader.getInstance().displayImage(recipe.getPictureUrl("picture110x82"), (ImageView) view.findViewById(R.id.recipe_image));

        final TextView titleView = (TextView)view.findViewById(R.id.recipe_title);
        if(titleView != null) {
            titleView.setText(recipe.getTitle());
        }

        TextView categoryView = (TextView)view.findViewById(R.id.recipe_category);
        if(categoryView != null && recipe.getDishType() != null) {
            categoryView.setText(recipe.getDishType().getLabel());
        }

        // INVISIBLE keeps the icon's space, so rows stay aligned whether the flags are set or not.
        view.findViewById(R.id.recipe_commented).setVisibility(recipe.isCanComment()? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.recipe_tested).setVisibility(recipe.isTested()? View.VISIBLE : View.INVISIBLE);

        // Stars are only ever made visible, one per rating point up to five. Any star not made
        // visible keeps the state it has in the layout.
        int rating = recipe.getRating();
        if(rating > 0) {
            view.findViewById(R.id.recipe_rate_1).setVisibility(View.VISIBLE);
        }
        if(rating > 1) {
            view.findViewById(R.id.recipe_rate_2).setVisibility(View.VISIBLE);
        }
        if(rating > 2) {
            view.findViewById(R.id.recipe_rate_3).setVisibility(View.VISIBLE);
        }
        if(rating > 3) {
            view.findViewById(R.id.recipe_rate_4).setVisibility(View.VISIBLE);
        }
        if(rating > 4) {
            view.findViewById(R.id.recipe_rate_5).setVisibility(View.VISIBLE);
        }

        int ratingCount = recipe.getRatingCount();
        // The rating-count text is set only while attached, since it needs the activity's
        // resources.
        if(getActivity() != null) {
            String ratingCountText = getActivity().getResources().getQuantityString(R.plurals.activity_recipe_rating_count, ratingCount, ratingCount);
            ((TextView)view.findViewById(R.id.recipe_rate_text)).setText(ratingCountText);
        }

        // Opens a new RecipeActivity whose id list holds only the tapped recipe.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ouverture de la recette en fullscreen
                int recipeId = recipe.getId();
                ArrayList<Integer> recipesId = new ArrayList<>();
                recipesId.add(recipeId);

                Intent intentRecipe = new Intent(getActivity(), RecipeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("recipes_id", recipesId);
                intentRecipe.putExtras(bundle);
                startActivity(intentRecipe);
                AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "related-recipe-selected", "recipe-sheet");
            }
        });
    }

    /**
     * Acts only on Wi-Fi and while the video section is visible. It starts the video when the
     * first slot is on screen and nothing is playing, and it stops the video when the slot leaves
     * the screen only if the video was autoplayed.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if(contentView != null && connectionFast && videoLayout != null && videoLayout.getVisibility() == View.VISIBLE) {
                Rect scrollBounds = new Rect();
                contentView.getHitRect(scrollBounds);
                // getLocalVisibleRect returns true when any part of the slot is visible, and it
                // overwrites scrollBounds with that visible area.
                boolean onScreen = videoLayout.findViewById(R.id.layout_video_1).getLocalVisibleRect(scrollBounds);

                if(!playVideo && onScreen) {
                    autoPlay = true;
                    startContentVideo();
                } else if(autoPlay && playVideo && !onScreen) {
                    autoPlay = false;
                    stopContentVideo();
                }
            }
        }
    };

    /**
     * Registered from loadContentView.
     */
    private void addScrollListener() {
        if(contentView!=null) {
            contentView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Called from onDestroyView.
     */
    public void removeScrollListener() {
        if(contentView!=null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * showErrorView, showContentView and showLoadingView each leave exactly one of the three views
     * visible. A null view is skipped.
     */
    protected void showErrorView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showContentView() {

        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the like image and the first video thumbnail are routed here. Any other id does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            switch (view.getId()) {
                case R.id.image_recipe_like:
                    // The like is sent only while attached, because it goes through
                    // RecipeActivity.
                    if(getActivity() != null) {
                        AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "like-btn-tapped", "recipe-sheet");
                        ((RecipeActivity)getActivity()).likeRecipe(recipe);
                    }
                    break;

                case R.id.layout_video_1_thumb:
                    AnalyticsTracker.sendEvent(getActivity(), "recipe-sheet-tapped", "associated-video-selected", "recipe-sheet");
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    Bundle bundle = new Bundle();
                    // Uses the field video, which loadVideoLayout sets only when a main video
                    // exists. Otherwise the thumbnail's section is hidden.
                    bundle.putString("video_url", TextUtils.isEmpty(video.getHlsURL())? video.getHdURL() : video.getHlsURL());
                    Smart smartInfo = recipe.getSmart();
                    bundle.putParcelable("video_smart", smartInfo);
                    intent.putExtras(bundle);
                    ((RecipeActivity) getActivity()).pushIntentWithAnimation(intent, 0, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * An id of 0 goes straight to the error view. Otherwise it shows loading and checks CacheUtil;
     * a hit goes through onResponse, as a network result would, which also writes it to
     * CacheHandler.
     */
    private void sendRequest() {
        if (recipeId == 0) {
            showErrorView();
        } else {
            showLoadingView();
            recipe = CacheUtil.readRecipe(MarmitonApplication.getInstance(), String.valueOf(recipeId));
            if (recipe != null) {
                ArrayList<Recipe> recipes = new ArrayList<>();
                recipes.add(recipe);
                onResponse(recipes);
            } else {
                String url = UrlGenerator.getRecipe(recipeId);
                RecipesJsonRequest request = new RecipesJsonRequest(Request.Method.GET, url, null, this, this);
                // The request is tagged with the recipe id string, which gives the queue a
                // per-recipe tag.
                MarmitonApplication.getInstance().addToRequestQueue(request, String.valueOf(recipeId));
            }
        }
    }

    /**
     * Only the first recipe is used. A null or empty list shows the error view. The sheet is
     * filled before the recipe is saved to CacheHandler.
     */
    @Override
    public void onResponse(ArrayList<Recipe> recipes) {
        if (recipes != null && recipes.size() > 0) {
            recipe = recipes.get(0);
            loadContentView();
            CacheHandler.saveRecipe(MarmitonApplication.getInstance(), recipe);
        } else {
            showErrorView();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Any Volley failure, including timeouts, shows the error view with no retry.
        showErrorView();
    }

    /**
     * Posts to the UI thread. It swaps the thumbnail for the player, seeks to the saved position,
     * starts playback and the equalizer animation, then sets playVideo.
     */
    public void startContentVideo() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if(v != null) {
                        v.findViewById(R.id.layout_video_1_thumb).setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                    }

                    if(videoView != null) {
                        videoView.seekTo(currentPosition);
                        videoView.start();

                        if(equalizerImage != null) {
                            equalizerImage.setVisibility(View.VISIBLE);

                            AnimationDrawable frameAnimation = (AnimationDrawable) equalizerImage.getBackground();
                            frameAnimation.start();
                        }

                        playVideo = true;
                    }
                }
            });
        }
    }

    /**
     * Posts to the UI thread. It pauses, saves the position for the next start, and hides and
     * stops the equalizer; the player itself stays visible.
     */
    public void stopContentVideo() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(videoView != null) {
                        videoView.pause();
                        currentPosition = videoView.getCurrentPosition();

                        if(equalizerImage != null) {
                            equalizerImage.setVisibility(View.INVISIBLE);
                            AnimationDrawable frameAnimation = (AnimationDrawable) equalizerImage.getBackground();
                            frameAnimation.stop();
                        }

                        playVideo = false;
                    }
                }
            });
        }
    }

    /**
     * After the base ad call, and only when a recipe is loaded, it registers the recipe id with
     * the activity, stamps the recipe as visited now, and passes it to the activity.
     */
    @Override
    public void callSmartAd(@NonNull Smart smartInfo) {
        super.callSmartAd(smartInfo);
        if(recipe != null) {
            if(getActivity() != null) {
                ((RecipeActivity)getActivity()).connectAppIndexApi(recipe.getId());
            }
            recipe.setVisited(Calendar.getInstance());
            if(getActivity() != null ) {
                ((RecipeActivity) getActivity()).updateActivity(recipe);
            }
        }
    }

    @Override
    protected Smart getSmartInfo() {
        // No Smart info until a recipe is loaded.
        return recipe != null? recipe.getSmart() : null;
    }

    /**
     * Key 3 holds the recipe id. When the screen was opened from a notification or deep link with
     * a message id, the value becomes "id-messageId" (42 and m1 give "42-m1"), and both flags are
     * cleared so that only the first call carries it. Key 6 is added for brand recipes.
     */
    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        HashMap<Integer, String> customDimensions = new HashMap<>();
        if(getActivity() != null && (((RecipeActivity) getActivity()).isFromNotif() || ((RecipeActivity) getActivity()).isFromDeeplink())
                && !TextUtils.isEmpty(((SmartActivity)getActivity()).getMessageId())){
            customDimensions.put(3, String.valueOf(recipeId) + "-" + ((SmartActivity)getActivity()).getMessageId());
            ((RecipeActivity) getActivity()).setFromNotif(false);
            ((RecipeActivity) getActivity()).setFromDeeplink(false);
        } else {
            customDimensions.put(3, String.valueOf(recipeId));
        }

        if(this.recipe != null && this.recipe.isBrandRecipe()) {
            customDimensions.put(6, this.recipe.getBrandName()  + "-" + String.valueOf(recipeId) + "-" + this.recipe.getTitle());
        }

        return customDimensions;
    }

    @Override
    public String getScreen(){
        // Screen name reported for tracking.
        return "recipe-sheet";
    }

    /**
     * May return null before the recipe loads.
     */
    public Recipe getRecipe() {
        return recipe;
    }

    /**
     * 0 when no id was passed in the arguments.
     */
    public int getRecipeId() {
        return recipeId;
    }
}
