/*
 * Presents a recipe's steps one per page in a vertical pager, with a two-colour "step X of N"
 * toolbar title, a bottom bar whose next button gives way to a close button near the end, a timer
 * button, a slide-up ingredient sheet and optional spoken reading of each step. onCreate reads the
 * recipe from the arguments and sorts a copy of its steps, onCreateView inflates and caches the
 * layout once, and onViewCreated wires the pager, toolbar, arrow animation, buttons and speech.
 * Speech starts with a voice-data check activity whose result in onActivityResult creates the
 * engine; once it is ready, each selected page is read aloud. A timer broadcast receiver,
 * registered in onResume and removed in onPause, drives the progress ring around the timer button.
 */
package com.calvifen.marmiton.recipe.stepbystep;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.IntDef;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Step;
import com.calvifen.marmiton.base.view.pager.VerticalViewPager;
import com.calvifen.marmiton.base.view.timer.TimerFabProgressView;
import com.calvifen.marmiton.recipe.content.ContentActivity;
import com.calvifen.marmiton.recipe.ingredient.IngredientFragment;
import com.calvifen.marmiton.recipe.timer.TimerActivity;
import com.calvifen.marmiton.recipe.timer.TimerBroadcastReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;

public class StepByStepFragment extends SmartFragmentV4
        implements TimerBroadcastReceiver.TimerBroadcastReceiverListener {

    /**
     * Speech engine states held in ttsState; reading on page change or on toggle happens only in
     * TTS_OPERATIONAL. Source retention means the annotation is checked only at compile time, so
     * the values travel as plain ints.
     */
    @IntDef({TTSType.TTS_INIT, TTSType.TTS_OPERATIONAL, TTSType.TTS_MISSING, TTSType.TTS_NOT_GOOD_LOCAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TTSType {
        int TTS_INIT = 1;
        int TTS_OPERATIONAL = 2;
        int TTS_MISSING = 3;
        int TTS_NOT_GOOD_LOCAL = 4;
    }

    public static final String FRAGMENT_TAG = "steps_recipe";
    /**
     * Argument key under which newInstance stores the recipe and onCreate reads it back; it has
     * the same text as FRAGMENT_TAG.
     */
    private static final String FRAGMENT_STEPS_RECIPE = "steps_recipe";

    /**
     * Container id that showIngredientFragment replaces with the ingredient fragment.
     */
    private final int INGREDIENT_LIST_CONTAINER = R.id.ingredient_list_container;
    private final int LAYOUT_RES_ID = R.layout.fragment_step_by_step;

    private Recipe recipe;
    /**
     * Sorted copy of the recipe's steps; it stays null when there are no arguments or no recipe,
     * and the adapter and updateToolbarTitle both read it.
     */
    private ArrayList<Step> steps;

    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private VerticalViewPager viewPager;
    private View contentView;
    private View ingredientListContainer;
    private View ingredientListContainerBackground;
    private View fabContainer;
    private View nextLayout;
    private TextView closeTextView;
    private TextView nextTextView;
    private ImageView nextImageView;
    private FloatingActionButton fab;

    /**
     * Resting Y positions of the arrow, timer container and close text, captured lazily on the
     * first pager scroll; 0 serves as the not-yet-captured marker, so capture repeats while a
     * stored value is 0.
     */
    private float initArrowYPosition;
    private float initFabContainerYPosition;
    private float initCloseTextViewYPosition;

    // TTS
    private boolean ttsEnable;
    /**
     * Created only after the voice-data check passes and replaced on each later pass, the old
     * engine being shut down first; stopped on pause and shut down on destroy.
     */
    private TextToSpeech tts;
    /**
     * Reset to TTS_INIT by setupTTS each time a new check is launched.
     */
    private @TTSType int ttsState = TTSType.TTS_INIT;

    private StepByStepAdapter adapter;

    private TimerFabProgressView fabTimerProgressView;
    private BottomSheetBehavior behavior;
    private TimerBroadcastReceiver receiver;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Starts false, so the first resume sends the screen hit.
     */
    private boolean gaScreenCallDone = false;


    public StepByStepFragment() {
        super();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StepByStepFragment.
     */
    public static StepByStepFragment newInstance(Recipe recipe) {
        // The recipe travels as a Parcelable in the arguments so it survives fragment recreation;
        // onCreate reads it under the same key.
        StepByStepFragment fragment = new StepByStepFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_STEPS_RECIPE, recipe);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreate - (" + this.getClass().getSimpleName() + ")");

        // Without arguments, recipe and steps stay null and ttsEnable keeps its default false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            recipe = bundle.getParcelable(FRAGMENT_STEPS_RECIPE);

            if (recipe != null) {
                // Sorting a copy leaves the recipe's own list in its original order;
                // Collections.sort uses Step's natural ordering.
                steps = new ArrayList<>(recipe.getSteps());
            }
            if (steps != null) {
                Collections.sort(steps);
            }
            // Speech is on by default when the preference has never been saved; changeTTS writes
            // it back.
            ttsEnable = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE)
                    .getBoolean("step_by_step_text_to_speech", true);
        }
        setHasOptionsMenu(true);
        // One receiver per fragment instance; its listener is attached in onResume and detached in
        // onPause.
        receiver = new TimerBroadcastReceiver();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");

        // The view is inflated only once and returned again on later calls, so the view lookups
        // and the timer-ring check below also run only once.
        if (contentView == null) {
            contentView = inflater.inflate(LAYOUT_RES_ID, container, false);

            if (contentView == null) return null;

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            toolbarTitleTextView = (TextView) contentView.findViewById(R.id.toolbar_title);
            viewPager = (VerticalViewPager) contentView.findViewById(R.id.pager_step_by_step);
            nextLayout = contentView.findViewById(R.id.layout_next);
            closeTextView = (TextView) nextLayout.findViewById(R.id.text_close);
            nextTextView = (TextView) nextLayout.findViewById(R.id.text_next);
            nextImageView = (ImageView) nextLayout.findViewById(R.id.image_next);
            fabContainer = contentView.findViewById(R.id.fab_container);
            ingredientListContainer = contentView.findViewById(R.id.ingredient_list_container);
            ingredientListContainerBackground = contentView.findViewById(R.id.ingredient_list_container_background);
            fabTimerProgressView = (TimerFabProgressView) contentView.findViewById(R.id.timer_progress);
            fab = (FloatingActionButton) contentView.findViewById(R.id.fab);

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            // The ring shows at start only when a stored time left is above 0; onTimerUpdate takes
            // over once broadcasts arrive.
            int leftTime = sharedPreferences.getInt("timer_time_left", 0);
            fabTimerProgressView.setVisibility(leftTime > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MARMITON", "Fragment - onViewCreated - (" + this.getClass().getSimpleName() + ")");

        // Runs on every view creation, including reuse of the cached view, which is why setupPager
        // removes any earlier page listener.
        setupView();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + this.getClass().getSimpleName() + ")");
        // The flag flips on every resume. The screen hit only happens on a resume that finds it
        // false.
        if (!gaScreenCallDone) {
            GAHelper.sendScreen(getContext(), "step-by-step", null);
            gaScreenCallDone = true;
        } else {
            gaScreenCallDone = false;
        }
        // The listener is set before registering so the first broadcast already has a target.
        receiver.setListener(this);
        if (getActivity() != null) {
            // Only broadcasts with this action and the default category reach the receiver.
            IntentFilter updateTimeFilter = new IntentFilter("com.calvifen.android.intent.action.UPDATE_TIME");
            updateTimeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().registerReceiver(receiver, updateTimeFilter);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("MARMITON", "Fragment - onPause - (" + this.getClass().getSimpleName() + ")");

        // Speech stops while paused but the engine is kept so it can speak again after resume.
        if (tts != null) {
            tts.stop();
        }

        // Clearing the listener makes any broadcast still in flight a no-op for this fragment.
        receiver.setListener(null);
        if (getActivity() != null) {
            // unregisterReceiver throws when the receiver is not currently registered. The catch
            // keeps pause from crashing.
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                android.util.Log.e("MARMITON", "Error while unregistering receiver");
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("MARMITON", "Fragment - onDestroy - (" + this.getClass().getSimpleName() + ")");

        if (tts != null) {
            // Releases the engine's resources; it is not recreated afterwards.
            tts.shutdown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MARMITON", "Fragment - onActivityResult - (" + this.getClass().getSimpleName() + ")");

        switch (requestCode) {

            // Matches the request code used by setupTTS when launching the voice-data check.
            case 31: {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // Text-To-Speech data is available, start the engine
                    if (tts != null) {
                        tts.shutdown();
                    }
                    // Engine setup is asynchronous; only a successful onInit moves the state to
                    // operational and reads the current page at once. On failure the state stays
                    // TTS_INIT and nothing is read.
                    tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                ttsState = TTSType.TTS_OPERATIONAL;
                                readCurrentFragment();
                            }
                        }
                    });
                } else {
                    // data missing or corrupted, offer to download them
                    ttsState = TTSType.TTS_MISSING;
                    showAlertDialogNoTTS();
                }
                break;
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes items already in the menu so only this fragment's items are shown.
        menu.clear();
        menuInflater.inflate(R.menu.menu_step_by_step, menu);
        // The icon follows the current ttsEnable value.
        updateTTSIcon(menu.findItem(R.id.menu_text_to_speech));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The speech item falls through to the superclass result, while the ingredients item stops
        // speech and reports the click as handled.
        if (itemId == R.id.menu_text_to_speech) {
            changeTTS(menuItem);
        } else if (itemId == R.id.menu_ingredients) {
            if (tts != null) {
                tts.stop();
            }
            GAHelper.sendEvent(getContext(), "step-by-step", "statistics", "did-click-on", "ingredient-list");
            showIngredientFragment();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void setupView() {
        setupToolbar();
        setupPager();
        setupAnimation();
        setupBottomButton();
        // The voice-data check is launched only when speech is enabled; otherwise changeTTS
        // launches it when the user turns speech on.
        if (ttsEnable) {
            setupTTS();
        }
        // Opens the timer screen, passing the recipe id under two keys inside a nested bundle;
        // recipe must be non-null by then.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TimerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("timer_source_recipe", recipe.getRecipeId());
                bundle.putInt("timer_recipe", recipe.getRecipeId());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    private void setupBottomButton() {
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one page forward with smooth scrolling; on the last page the click does
                // nothing.
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem < adapter.getCount()) {
                    viewPager.setCurrentItem(nextItem, true);
                }
            }
        });
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the whole screen up and out, then hides it and asks a ContentActivity
                // host to hide its inner fragment.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up_and_fade_out);
                animation.setAnimationListener(new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (contentView != null) {
                            contentView.setVisibility(View.INVISIBLE);
                        }
                        if (getActivity() != null && getActivity() instanceof ContentActivity) {
                            ((ContentActivity) getActivity()).hideInnerFragment(false);
                        }
                    }
                });
                contentView.startAnimation(animation);
            }
        });
    }

    private void setupPager() {
        // Paging is switched on explicitly.
        viewPager.setPagingEnabled(true);
        adapter = new StepByStepAdapter(getChildFragmentManager(), steps);
        viewPager.setAdapter(adapter);
        if (pageChangeListener != null) {
            // Removing the old listener prevents duplicate callbacks when setupView runs again on
            // the cached view.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            // Last selected position, starting at 0; used to tell a step back from the
            // second-to-last page to the third-to-last.
            int previousPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (initFabContainerYPosition == 0) {
                    initFabContainerYPosition = fabContainer.getY();
                }
                if (initCloseTextViewYPosition == 0) {
                    initCloseTextViewYPosition = closeTextView.getY();
                }
                if (initArrowYPosition == 0) {
                    initArrowYPosition = nextImageView.getY();
                }
                int count = adapter.getCount();
                // Within the last two positions the timer container, close text and arrow move up
                // with the page. With a 1000 px pager and an offset of 0.5, each view sits 500 px
                // above its resting Y.
                if (position >= (count - 2)) {
                    fabContainer.setY(initFabContainerYPosition - (viewPager.getHeight() * positionOffset));
                    closeTextView.setY(initCloseTextViewYPosition - (viewPager.getHeight() * positionOffset));
                    nextImageView.setY(initArrowYPosition - (viewPager.getHeight() * positionOffset));
                    // have to finish transition before 100%
                    if (positionOffset > .80) {
                        fabContainer.setAlpha((float) ((1 - positionOffset) / .20));
                    } else {
                        if (position == (count - 2)) {
                            fabContainer.setAlpha(1.0f);
                        }
                    }
                } else {
                    // On earlier pages the three views are put back at their captured resting
                    // positions.
                    fabContainer.setY(initFabContainerYPosition);
                    closeTextView.setY(initCloseTextViewYPosition);
                    nextImageView.setY(initArrowYPosition);
                }
                // The pre-decrement makes count the last index, so settling on the last page asks
                // a ContentActivity host to hide its inner fragment.
                if (position == (--count) && getActivity() != null && getActivity() instanceof ContentActivity) {
                    ((ContentActivity) getActivity()).hideInnerFragment(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based while the title is one-based.
                updateToolbarTitle(position + 1);
                int count = adapter.getCount();

                // With 5 pages: selecting 3 swaps the next button for close, selecting 2 right
                // after 3 swaps them back, and selecting 4 fades out the toolbar and bottom bar.
                if (position == (count - 2)) {
                    animateOutNext();
                    animateInClose();
                } else if (position == (count - 3) && previousPage == (count - 2)) {
                    animateInNext();
                    animateOutClose();
                } else if (position == --count) {
                    AnimationUtil.animateFadeOut(toolbar);
                    AnimationUtil.animateFadeOut(nextLayout);
                }
                previousPage = position;
                Fragment fragment = adapter.getFragment(position);
                // Only step pages are read, and only when speech is both enabled and operational.
                if (fragment != null && fragment instanceof StepFragment) {
                    if (ttsEnable && ttsState == TTSType.TTS_OPERATIONAL) {
                        readCurrentFragment();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setupAnimation() {
        // Bobs the arrow endlessly: an up animation, then a down animation whose end calls this
        // method again, loading fresh animations each cycle.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up);
        animation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation translateDown = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_down);
                translateDown.setAnimationListener(new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setupAnimation();
                    }
                });
                nextImageView.startAnimation(translateDown);
            }

        });
        nextImageView.startAnimation(animation);
    }

    private void setupToolbar() {
        // Requires the host to be an AbstractActivity, since the toolbar is installed as its
        // support action bar.
        AbstractActivity activity = (AbstractActivity) getActivity();

        if (toolbar != null && activity != null) {
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {

                actionBar.setDisplayHomeAsUpEnabled(true);
                // The built-in title is hidden because the custom title TextView shows the step
                // text.
                actionBar.setDisplayShowTitleEnabled(false);

            }
        }
        // The title starts at step 1 before any page is selected.
        updateToolbarTitle(1);
    }


    private void setupTTS() {
        // Back to TTS_INIT so no reading happens until the new check succeeds.
        ttsState = TTSType.TTS_INIT;
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The outcome arrives in onActivityResult under code 31. If no activity handles the
            // check, an error is logged and the state stays TTS_INIT, so no speech engine is
            // created.
            startActivityForResult(intent, 31);
        } catch (ActivityNotFoundException e) {
            // Warn the user we couldn't launch the activity
            android.util.Log.e("MARMITON", "Oops! The function is not available in your device." + e.fillInStackTrace());
        }
    }


    /**
     * Update the Text To Speech Icon in the actionBar.
     */
    private void updateTTSIcon(MenuItem ttsMenuItem) {
        // The icon is chosen from ttsEnable; changeTTS calls this again after each toggle so the
        // icon tracks the new value.
        if (ttsEnable) {
            ttsMenuItem.setIcon(R.drawable.vd_dra_ic_volume_off_white);
        } else {
            ttsMenuItem.setIcon(R.drawable.vd_dra_ic_volume_activ_white);
        }
    }

    /**
     * Update the Toolbar Title
     */
    private void updateToolbarTitle(int currentStep) {

        // Steps below 1 become 1 and steps above the count become the count: with 3 steps, 5 shows
        // step 3. steps must be non-null here.
        currentStep = currentStep > 0 ? currentStep : 1;
        Spannable spannableStepText = new SpannableString(getString(R.string.step_x, Math.min(currentStep, steps.size())));
        spannableStepText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableStepText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        toolbarTitleTextView.setText(spannableStepText);

        // The white step text is followed by a space and the step count in the brown colour,
        // appended to the same TextView.
        Spannable spannableStepCountText = new SpannableString(" " + getString(R.string.step_of_x, steps.size()));
        spannableStepCountText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.brown_dark)), 0, spannableStepCountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        toolbarTitleTextView.append(spannableStepCountText);
    }


    /**
     * Turning speech off only stops it and keeps the engine; turning it on either relaunches the
     * check or reads the current page at once. The new choice is saved with apply, which writes
     * asynchronously.
     */
    private void changeTTS(MenuItem menuItem) {
        GAHelper.sendEvent(getContext(), "step-by-step", "statistics", "did-click-on", "text-to-speech");
        if (ttsEnable) {
            ttsEnable = false;
            if (tts != null) {
                tts.stop();
            }
        } else {
            ttsEnable = true;
            if (ttsState != TTSType.TTS_OPERATIONAL) {
                setupTTS();
            } else {
                readCurrentFragment();
            }
        }
        updateTTSIcon(menuItem);
        SharedPreferences.Editor sharedPreferencesEditor = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean("step_by_step_text_to_speech", ttsEnable);
        sharedPreferencesEditor.apply();
    }

    /**
     * Display ingredient list for the recipe
     */
    private void showIngredientFragment() {
        // The dimmed background fades in over 300 ms, and tapping it closes the sheet.
        if (ingredientListContainerBackground != null) {
            ingredientListContainerBackground.setAlpha(0);
            ingredientListContainerBackground.setVisibility(View.VISIBLE);
            ingredientListContainerBackground.animate()
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .alpha(1f)
                    .setListener(null)
                    .start();
            ingredientListContainerBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StepByStepFragment.this.hideIngredientFragment();
                }
            });
        }
        if (ingredientListContainer != null && getActivity() != null) {
            IngredientFragment ingredientFragment = IngredientFragment.newInstance(recipe);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // The replace goes on the activity's manager and onto the back stack, so Back or the
            // popBackStack in hideIngredientFragment removes the ingredient fragment.
            transaction.replace(INGREDIENT_LIST_CONTAINER, ingredientFragment, "ingredient_recipe");
            transaction.addToBackStack(null);
            transaction.commit();
            // The container is made visible before its slide-up animation so the animation is
            // drawn.
            ingredientListContainer.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.enter_translate_up);
            ingredientListContainer.startAnimation(slideUp);
        }

    }

    /**
     * Hide ingredient Fragment
     */
    public void hideIngredientFragment() {
        // The background fades out over 300 ms and is set to GONE when the fade ends; its click
        // listener is removed right away so taps during the fade do nothing.
        if (ingredientListContainerBackground != null) {
            ingredientListContainerBackground.setAlpha(1.0f);
            ingredientListContainerBackground.setVisibility(View.VISIBLE);
            ingredientListContainerBackground.animate()
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .alpha(0f)
                    .setListener(new AnimationUtil.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ingredientListContainerBackground.setVisibility(View.GONE);
                        }
                    })
                    .start();
            ingredientListContainerBackground.setOnClickListener(null);
        }
        if (ingredientListContainer != null) {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.exit_translate_down);
            slideDown.setAnimationListener(new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The back stack is popped only after the slide-down ends, so the ingredient
                    // list stays drawn while it leaves.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    ingredientListContainer.setVisibility(View.GONE);
                }
            });
            ingredientListContainer.startAnimation(slideDown);
        }
    }

    /**
     * Reads the current text using the TextToSpeech
     */
    public void readCurrentFragment() {
        // Stays empty when the current page is not a step page, so nothing audible is spoken.
        String stepString = "";
        if (adapter != null && viewPager != null) {
            Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof StepFragment) {
                stepString = ((StepFragment) fragment).getStepText();
            }
        }
        // QUEUE_FLUSH drops anything still being spoken, so changing page cuts off the previous
        // step. The four-argument overload exists from API 21 on. tts must be non-null; this class
        // calls this only once the engine reports success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(stepString, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            //noinspection deprecation
            tts.speak(stepString, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Display an AlertDialog when the user's phone does not have a TTS plugin installed.
     */
    private void showAlertDialogNoTTS() {

        // Offers to open the system action that installs speech data; cancel just closes the
        // dialog.
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setMessage(R.string.tts_no_avaible);
        build.setNegativeButton(getString(R.string.i_cancel), null);
        build.setPositiveButton(getString(R.string.i_get_one), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);

            }
        });
        build.create().show();

    }

    /**
     * Display an AlertDialog when the user's phone does not support the locale selected for TTS.
     */

    private void showAlertDialogWrongTTS() {
        // Same dialog shape as showAlertDialogNoTTS, with the message for an unsupported language.
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setMessage(R.string.tts_no_langugage_support);
        build.setNegativeButton(getString(R.string.i_cancel), null);
        build.setPositiveButton(getString(R.string.i_get_another_one), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // let the user install other TTS data
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
            }
        });
        build.create().show();

    }


    private void animateOutNext() {
        // A view Animation only changes drawing, so the real visibility is set when it ends to
        // keep the view hidden afterwards; the animateIn and animateOut helpers below follow the
        // same pattern.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up_and_fade_out);
        animation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextTextView != null) {
                    nextTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
        nextTextView.startAnimation(animation);
    }

    private void animateInNext() {
        // Makes the next button truly visible once the slide-down fade-in ends.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_down_and_fade_in);
        animation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextTextView != null) {
                    nextTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        nextTextView.startAnimation(animation);
    }

    private void animateOutClose() {
        // Makes the close button truly hidden once the slide-down fade-out ends.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_down_and_fade_out);
        animation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeTextView != null) {
                    closeTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
        closeTextView.startAnimation(animation);
    }

    private void animateInClose() {
        // Makes the close button truly visible once the slide-up fade-in ends.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up_and_fade_in);
        animation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeTextView != null) {
                    closeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        closeTextView.startAnimation(animation);
    }

    @Override
    public void onTimerUpdate(int totalTime, int leftTime) {
        // Progress is the elapsed fraction: with 600 total and 150 left, 1 - 150/600 = 0.75. The
        // ring is GONE when either value is 0.
        fabTimerProgressView.setVisibility(totalTime > 0 && leftTime > 0 ? View.VISIBLE : View.GONE);
        fabTimerProgressView.setCurrentProgress(1 - (float) leftTime / totalTime);
    }

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("","");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // No ad views are declared for this screen.
        return new SmartAdViewReference[0];
    }
}
