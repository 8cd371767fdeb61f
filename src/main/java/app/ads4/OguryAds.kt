/*
 * Shows an Ogury thumbnail ad through Google Ad Manager, but only when the Ogury vendor has
 * consent. initOgury checks consent, starts the Ogury SDK and passes on the TCF consent string
 * when DidomiHelper returns one. loadThumbnailAd checks consent again and builds the ad. It
 * excludes a fixed set of activities, places the ad in the bottom-right corner and attaches an
 * OguryAdListener. That listener shows the ad in the same activity once loading succeeds. Each
 * entry point checks consent on its own, so neither relies on the other having passed the check.
 */
package app.ads4

import android.app.Activity
import android.content.Context
import com.calvifen.marmiton.androidApp.ui.SplashscreenActivity
import com.calvifen.marmiton.androidApp.ui.VideoPlayerActivity
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.androidApp.ui.auth.RegistrationActivity
import com.calvifen.marmiton.androidApp.ui.favorites.book.BookRecipesActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.androidApp.ui.onboarding.CompleteProfileActivity
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import com.calvifen.marmiton.androidApp.ui.profile.LegalNoticeActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileDietPrefActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileEquipmentActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileFilterIngredientActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileHomeInfoActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfilePersoInfoActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileSettingsActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RatingRecipeActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeSlideShowActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeStepByStepActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipesListActivity
import com.calvifen.marmiton.androidApp.ui.recipe.ReviewsActivity
import com.calvifen.marmiton.androidApp.ui.search.SearchResultActivity
import com.calvifen.marmiton.androidApp.ui.search.filter.SearchFilterActivity
import com.batch.android.BatchActionActivity
import com.batch.android.BatchPermissionActivity
import com.batch.android.MessagingActivity
import com.batch.android.debug.BatchDebugActivity
import com.canhub.cropper.CropImageActivity
import com.criteo.publisher.CriteoInterstitialActivity
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.OutOfContextTestingActivity
import com.google.android.gms.common.api.GoogleApiActivity
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.ogury.cm.ConsentActivity
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.core.OguryError
import com.ogury.ed.OguryThumbnailAdListener
import com.ogury.ed.OguryThumbnailGravity
import com.ogury.mobileads.OguryThumbnailAdForGam
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import com.smartadserver.android.library.ui.SASInterstitialActivity
import com.lorveria.cmp.view.CmpWebViewActivity
import consent.AdProvider
import consent.ConsentChecker
import consent.DidomiHelper
import io.didomi.sdk.Log
import io.didomi.sdk.notice.ctv.TVNoticeDialogActivity
import io.didomi.sdk.preferences.ctv.TVPreferencesDialogActivity
import io.presage.interstitial.ui.InterstitialActivity
import io.presage.interstitial.ui.InterstitialAndroid8RotableActivity
import io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity
import io.presage.mraid.browser.Android8AndLaterShortcutActivity
import io.presage.mraid.browser.ShortcutActivity

object OguryAds {

	/** The object itself, for callers that reach it as `OguryAds.instance`. */
	val instance get() = this

	/**
	 * Kept apart from blacklistActivities and joined to it on each load, so both lists end up in
	 * one exclusion array.
	 */
	private val searchActivityList: List<Class<out Activity>> = listOf(
		SearchResultActivity::class.java
	)
	/**
	 * Activities where the thumbnail must not appear: the app's own screens plus consent, ad,
	 * messaging, cropping and places screens from other SDKs. To keep the thumbnail off a new
	 * activity, add its class here.
	 */
	private val blacklistActivities: List<Class<out Activity>> = listOf(
		SplashscreenActivity::class.java,
		BookRecipesActivity::class.java,
		ProfileEquipmentActivity::class.java,
		ProfileFilterIngredientActivity::class.java,
		ProfileHomeInfoActivity::class.java,
		ProfileSettingsActivity::class.java,
		ProfileDietPrefActivity::class.java,
		ProfilePersoInfoActivity::class.java,
		ProfileActivity::class.java,
		ReviewsActivity::class.java,
		RecipeStepByStepActivity::class.java,
		RatingRecipeActivity::class.java,
		RecipeSlideShowActivity::class.java,
		RecipesListActivity::class.java,
		RecipeActivity::class.java,
		NavigationActivity::class.java,
		SearchResultActivity::class.java,
		SearchFilterActivity::class.java,
		VideoPlayerActivity::class.java,
		CropImageActivity::class.java,
		OnboardingActivity::class.java,
		LoginActivity::class.java,
		RegistrationActivity::class.java,
		CompleteProfileActivity::class.java,
		LegalNoticeActivity::class.java,
		CmpWebViewActivity::class.java,
		TVPreferencesDialogActivity::class.java,
		TVNoticeDialogActivity::class.java,
		AutocompleteActivity::class.java,
		SASInterstitialActivity::class.java,
		GoogleApiActivity::class.java,
		AdActivity::class.java,
		OutOfContextTestingActivity::class.java,
		MessagingActivity::class.java,
		BatchActionActivity::class.java,
		BatchPermissionActivity::class.java,
		BatchDebugActivity::class.java,
		CriteoInterstitialActivity::class.java,
		ConsentActivity::class.java,
		InterstitialActivity::class.java,
		InterstitialAndroid8TransparentActivity::class.java,
		InterstitialAndroid8RotableActivity::class.java,
		ShortcutActivity::class.java,
		Android8AndLaterShortcutActivity::class.java,
	)

	/**
	 * Consent is read from ConsentChecker on every call, so a change in vendor consent takes
	 * effect at the next initOgury or loadThumbnailAd.
	 */
	private fun OguryAds.isEnabled(): Boolean {
		return ConsentChecker.instance.isVendorEnabled(AdProvider.OGURY)
	}

	/**
	 * With no consent this only logs a warning, leaving the SDK unstarted and no consent string
	 * set.
	 */
	fun initOgury(context: Context) {
		if (!isEnabled()) {
			Log.w("[OGURY] No consent for this SDK")
			return
		}
		Ogury.start(OguryConfiguration.Builder(context, "YOUR_OGURY_ASSET_KEY").build())
		// The consent string is applied after the SDK has started. When getTcString returns null,
		// setConsent is skipped entirely.
		DidomiHelper.instance.getTcString(context)?.let {
			OguryChoiceManagerExternal.TcfV2.setConsent(it)
		}
	}

	/**
	 * Takes an Activity rather than any Context because the listener later calls show with this
	 * same activity.
	 */
	fun loadThumbnailAd(context: Activity) {
		if (!isEnabled()) {
			Log.w("[OGURY] No consent for this SDK")
			return
		}
		// The two 200 values are the ad's size arguments, passed as they stand to the Ogury GAM
		// wrapper.
		OguryThumbnailAdForGam(
			context,
			"YOUR_GAM_AD_UNIT_ID",
			200,
			200
		).apply {
			// The combined list is rebuilt on every load, and the spread operator turns it into
			// the vararg that setBlackListActivities expects.
			val activityList = blacklistActivities + searchActivityList
			setBlackListActivities(*activityList.toTypedArray())
			// The two 20 values are the offsets from the bottom-right corner chosen by the
			// gravity.
			setPosition(OguryThumbnailGravity.BOTTOM_RIGHT, 20, 20)
			// The listener receives the ad itself so that it can show the ad from the load
			// callback.
			setListener(OguryAdListener(this, context))
			Log.d("[OGURY] ad loading")
			// load comes last, so the exclusions, position and listener are all set before any
			// callback can fire.
			load()
		}
	}

	/**
	 * Only onAdLoaded acts on the ad, by showing it. Every other callback just logs.
	 */
	class OguryAdListener(
		private val gam: OguryThumbnailAdForGam,
		private val activity: Activity
	) : OguryThumbnailAdListener {
		override fun onAdLoaded() {
			Log.d("[OGURY] onAdLoaded")
			// The ad is shown in the activity given to loadThumbnailAd, not in whatever activity
			// is in front at load time.
			gam.show(activity)
		}

		override fun onAdClicked() {
			Log.d("[OGURY] onAdClicked")
		}

		override fun onAdClosed() {
			Log.d("[OGURY] onAdClosed")
		}

		override fun onAdDisplayed() {
			Log.d("[OGURY] onAdDisplayed")
		}

		override fun onAdError(error: OguryError) {
			// A failure is only logged. Nothing retries, so another ad appears only after
			// loadThumbnailAd is called again.
			Log.e("[OGURY] failed to load with error $error")
		}

	}
}
