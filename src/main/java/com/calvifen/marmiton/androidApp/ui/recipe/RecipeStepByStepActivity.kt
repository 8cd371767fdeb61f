/*
 * Shows a recipe's steps one per page in a ViewPager2, adds a banner ad page when Google vendor
 * consent is enabled, and always ends with a closing page. createIntent packs the recipe, servings
 * count and ad parameters, and the lazy properties read them back from the intent. Each page
 * change calls showStep, which sends step text to the speaker, updates the title and progress bar,
 * and records analytics. The adapter's photo and rating callbacks first check login, and onDestroy
 * releases the speaker and clears both presenters.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.binding.RecipeStepByStepActivityBinding
import app.core.PresenterLocator
import app.ads2.AdLoader
import app.ui.ErrorDialogs
import app.ui.pickPicture
import app.ui.Speaker
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import consent.AdProvider
import consent.ConsentChecker
import unnamed.getPrefixedExtras
import unnamed.putPrefixedExtras
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import tracking.AnalyticsDispatcher
import tracking.Screen
import ads.AdType

class RecipeStepByStepActivity : BaseActivity() {

    companion object {

        private const val EXTRA_RECIPE = "RecipeStepByStepActivity.EXTRA_RECIPE"
        private const val EXTRA_SERVINGS_COUNT = "RecipeStepByStepActivity.EXTRA_SERVINGS_COUNT"
        private const val EXTRA_ADS_PARAMS = "RecipeStepByStepActivity.EXTRA_ADS_PARAMS"

        /** 0-based positions of the banner ads. */
        private val adPositions = listOf(3)

        fun createIntent(
            context: Context,
            recipe: RecipeEntity,
            servingsCount: Int,
            adsParams: Map<String, String>,
        ): Intent {
            val intent = Intent(context, RecipeStepByStepActivity::class.java)
                .putExtra(EXTRA_RECIPE, recipe)
                .putExtra(EXTRA_SERVINGS_COUNT, servingsCount)
            // Ad parameters are stored under a prefix key so that getPrefixedExtras can rebuild
            // the map in adsParams.
            return intent.putPrefixedExtras(EXTRA_ADS_PARAMS, adsParams)
        }
    }

    private lateinit var binding: RecipeStepByStepActivityBinding
    /**
     * Created lazily on first use in onCreate, once the intent extras are available; the photo and
     * rating callbacks call requestLogin(false) instead of acting when the user is logged out.
     */
    private val adapter by lazy {
        RecipeContentAdapter(
            this,
            recipe,
            servingsCount,
            this::loadBanner,
            { if (accountPresenter.isLoggedIn) launchPhotoPicker() else requestLogin(false) },
            { step -> if (accountPresenter.isLoggedIn) openRatingScreen(step) else requestLogin(false) }
        )
    }
    private val recipe by lazy {
        // The recipe extra must be present: a missing extra gives null, and casting null to the
        // non-null RecipeEntity throws on first access.
        intent.extras?.get(EXTRA_RECIPE) as RecipeEntity
    }
    private val servingsCount by lazy {
        // Falls back to 1 serving when the extra is absent.
        intent.getIntExtra(EXTRA_SERVINGS_COUNT, 1)
    }
    private val adsParams by lazy {
        // May be null, which is why the ad item falls back to an empty map.
        intent.getPrefixedExtras(EXTRA_ADS_PARAMS)
    }
    private val pictureUploader by lazy { PresenterLocator.recipePresenter }
    private val accountPresenter by lazy { PresenterLocator.accountPresenter }
    /**
     * Built with the activity but only initialised in onCreate; onDestroy releases it.
     */
    private val speaker = Speaker(this)

    override fun getScreen(): Screen = Screen.RECIPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecipeStepByStepActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display awake while the user follows the steps.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        with(binding) {
            // The speaker icon stays hidden unless text-to-speech initialisation reports success.
            ivStepByStepSpeaker.visibility = View.INVISIBLE
            speaker.init(
                onInitSuccess = { ivStepByStepSpeaker.visibility = View.VISIBLE },
                onInitError = {
                    Log.e("Fail to initialize TextToSpeech", it)
                    ivStepByStepSpeaker.visibility = View.INVISIBLE
                }
            )
            ivStepByStepSpeaker.setOnClickListener(this@RecipeStepByStepActivity::onSpeakerClicked)
            vpStepByStep.adapter = adapter
            val items = recipe.steps
                .mapIndexed { index, step -> RecipeContentAdapter.Item.StepItem(index, step) }
                .toMutableList<RecipeContentAdapter.Item>()
            // Example with 5 steps: the ad goes in at index 3, giving step1, step2, step3, ad,
            // step4, step5, end. With 3 steps the ad lands after the last step; with 2 steps it is
            // skipped.
            if (ConsentChecker.isVendorEnabled(AdProvider.GOOGLE)) {
                adPositions.forEach { position ->
                    if (recipe.steps.count() >= position) {
                        items.add(position, RecipeContentAdapter.Item.AdsItem(adsParams ?: emptyMap()))
                    }
                }
            }
            // The end page is always last, so the progress bar reaches its max there.
            items.add(RecipeContentAdapter.Item.EndItem())
            adapter.setItems(items.toList())

            vpStepByStep.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    showStep(position)
                }
            })
            // Shows the first page without sending a step-click analytics event.
            showStep(0, false)
            // Ad and end pages count toward the max, so page position + 1 fills the bar exactly on
            // the last page.
            pbStepByStep.max = items.size
            ivStepByStepClose.setOnClickListener(this@RecipeStepByStepActivity::onBackClicked)
        }
    }

    override fun onDestroy() {
        speaker.release()
        pictureUploader.clear()
        accountPresenter.clear()
        super.onDestroy()
    }

    private fun showStep(position: Int, track: Boolean = true) {
        // getItem can return null, which changes nothing but the progress bar.
        when (val item = adapter.getItem(position)) {
            is RecipeContentAdapter.Item.AdsItem -> {
                speaker.stop()
                binding.ivStepByStepSpeaker.visibility = View.INVISIBLE
                binding.tvStepByStepTitle.visibility = View.INVISIBLE
            }
            is RecipeContentAdapter.Item.EndItem -> {
                speaker.stop()
                binding.ivStepByStepSpeaker.visibility = View.INVISIBLE
                binding.tvStepByStepTitle.visibility = View.VISIBLE
                binding.tvStepByStepTitle.text = getString(R.string.recipe_step_title_end)
            }
            is RecipeContentAdapter.Item.StepItem -> {
                speaker.speak(item.step.stepText)
                binding.ivStepByStepSpeaker.visibility = View.VISIBLE
                binding.tvStepByStepTitle.visibility = View.VISIBLE
                // Uses the step's own index, not the pager position, so the ad page does not shift
                // numbering. For example, page 4 after the ad is step index 3, shown as step 4.
                binding.tvStepByStepTitle.text = getString(R.string.recipe_step_title, item.position + 1)
                if (track) {
                    AnalyticsDispatcher.trackStepByStepClick(item.position + 1)
                }
            }
            null -> {}
        }
        // Updated for every page type, ads included.
        binding.pbStepByStep.setProgressCompat(position + 1, true)
    }

    /** Toggle the speaker and update its icon. */
    private fun onSpeakerClicked(view: View) {
        // The new state is read back after toggling so the icon matches it.
        speaker.setEnabled(!speaker.isEnabled())
        binding.ivStepByStepSpeaker.setImageResource(if (speaker.isEnabled()) R.drawable.ic_speaker_on else R.drawable.ic_speaker_off)
    }

    /** Finish the activity when user click on close icon. */
    private fun onBackClicked(view: View) {
        finish()
    }

    /** Load the banner into the [FrameLayout]. */
    private fun loadBanner(frameLayout: FrameLayout, adsParams: Map<String, String?>) {
        lifecycleScope.launch {
            // Null values are dropped before loading; for example, {a=x, b=null} becomes {a=x}.
            // Failures are only logged, and the coroutine is tied to the activity lifecycle.
            AdLoader.loadBanner(frameLayout, AdType.BANNER_RECIPE_STORY, adsParams.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())
                .catch { Log.w("ERROR", it) }
                .collect { Log.d("[ADS] ads ok") }
        }
    }

    /** Open the screen that allows the user to rate the recipe. */
    private fun openRatingScreen(position: Int) {
        // position is the step value supplied by the adapter's rating callback.
        startActivity(RatingRecipeActivity.createIntent(this, recipe, position))
    }

    /** Pick a picture and upload it for the recipe. */
    private fun launchPhotoPicker() {
        // The upload starts only after a picture is picked, and the loading dialog follows
        // onLoading's visible flag.
        pickPicture(this) { file ->
            pictureUploader.uploadRecipePicture(
                recipeId = recipe.id,
                file = file,
                onLoading = { visible ->
                    if (visible) {
                        showLoading(getString(R.string.recipe_upload_loading))
                    } else {
                        dismissDialog()
                    }
                },
                onSuccess = {
                    Toast.makeText(this, R.string.recipe_upload_success, Toast.LENGTH_LONG).show()
                },
                onError = {
                    Log.e("Fail to upload picture", it)
                    ErrorDialogs.showErrorToast(this, it, getString(R.string.recipe_upload_error))
                }
            )
        }
    }
}
