/*
 * Plays one Dailymotion video for a recipe passed in the launching intent, keeping the screen on
 * and showing a progress bar until the player is ready or starts. Player events drive the screen:
 * an error shows a dialog that finishes the activity on dismiss, and the end of playback goes to
 * analytics. Embed parameters hide the logo and fullscreen control, and ad parameters depend on
 * consent and the video.
 */
package com.calvifen.marmiton.androidApp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity
import consent.AdProvider
import consent.ConsentChecker
import app.binding.VideoPlayerActivityBinding
import app.device.AdTargetingHelper
import com.dailymotion.android.player.sdk.events.PlayerEndedEvent
import com.dailymotion.android.player.sdk.events.PlayerErrorEvent
import com.dailymotion.android.player.sdk.events.PlayerReadyEvent
import com.dailymotion.android.player.sdk.events.PlayerStartedEvent
import tracking.AnalyticsDispatcher
import tracking.Screen

class VideoPlayerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_RECIPE = "VideoPlayerActivity.EXTRA_RECIPE"
        private const val EXTRA_VIDEO = "VideoPlayerActivity.EXTRA_VIDEO"

        /**
         * The video and recipe properties read both extras back lazily under these keys.
         */
        fun createIntent(context: Context, recipe: RecipeEntity, video: VideoEntity): Intent {
            return Intent(context, VideoPlayerActivity::class.java)
                    .putExtra(EXTRA_RECIPE, recipe)
                    .putExtra(EXTRA_VIDEO, video)
        }
    }

    private lateinit var binding: VideoPlayerActivityBinding
    private val recipe by lazy { intent.extras?.get(EXTRA_RECIPE) as? RecipeEntity ?: throw IllegalArgumentException("Video is missing") }
    /**
     * A missing or wrongly typed extra throws IllegalArgumentException on first access, which
     * happens inside loadPlayer during onCreate.
     */
    private val video by lazy { intent.extras?.get(EXTRA_VIDEO) as? VideoEntity ?: throw IllegalArgumentException("Video is missing") }

    // --- Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideoPlayerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // Prevent the screen from turning off.

        loadPlayer()
        // Play is tracked only after the player is initialized and the load requested.
        AnalyticsDispatcher.trackVideoPlay(video)
    }

    override fun onPause() {
        super.onPause()
        // Keeps the player paused and resumed in step with the activity.
        binding.videoPlayer.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.videoPlayer.onResume()
    }

    override fun getScreen(): Screen {
        // Analytics report this activity as the recipe screen.
        return Screen.RECIPE
    }

    // region Private

    private fun loadPlayer() {
        // Ad targeting is configured before the player is initialized.
        AdTargetingHelper().configure(this)

        val videoPlayer = binding.videoPlayer
        binding.progressBar.visibility = View.VISIBLE

        // Events arriving once finishing has begun are ignored, so no dialog opens on a closing
        // activity.
        videoPlayer.setEventListener { event ->
            if (isFinishing) return@setEventListener
            when (event) {
                is PlayerReadyEvent, is PlayerStartedEvent -> {
                    binding.progressBar.visibility = View.GONE
                }
                is PlayerErrorEvent -> {
                    // Any dismissal, by OK or otherwise, closes the player screen.
                    AlertDialog.Builder(this)
                            .setTitle(R.string.error_title)
                            .setMessage(R.string.video_player_error)
                            .setPositiveButton(R.string.ok, null)
                            .setOnDismissListener { finish() }
                            .create().show()
                }
                is PlayerEndedEvent -> {
                    // The completion is tracked when the video ends; the play was tracked at start.
                    AnalyticsDispatcher.trackVideoComplete(video)
                }
            }
        }

        // listOfNotNull drops absent pairs: "utm_source" only when the Dailymotion vendor is not
        // enabled, "ads_params" only when the video has them. Example: vendor enabled and no
        // adsParams leaves three entries.
        videoPlayer.initialize(
            "https://www.dailymotion.com/embed/",
            listOfNotNull(
                "logo" to "false",
                "ui-logo" to "false",
                "fullscreen" to "false",
                ("utm_source" to "noAds").takeIf { !ConsentChecker.isVendorEnabled(AdProvider.DAILYMOTION) },
                video.adsParams?.let { "ads_params" to it },
            ).toMap(),
            mapOf()
        )
        // The video is chosen by its Dailymotion id once the player is initialized.
        videoPlayer.load(
            mapOf(
                "video" to video.dailymotionId,
            )
        )
    }

    // endregion
}
