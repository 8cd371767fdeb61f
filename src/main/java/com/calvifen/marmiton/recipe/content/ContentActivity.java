/*
 * Hosts the recipe content screen: onCreate builds or restores a ContentFragment and, on a fresh
 * start, fills its arguments from the intent's "bundle" extra plus any deeplink in the intent data
 * and a start source read from its viewSource parameter. A back stack listener sends analytics
 * screens when the stack returns to zero (the current recipe page) or reaches one entry with both
 * step-by-step tags present. showInnerFragment and hideInnerFragment animate an inner container
 * over the content. onBackPressed uses the back stack count to choose between closing the
 * ingredient panel, animating the inner container away, or the default back behaviour.
 */
package com.calvifen.marmiton.recipe.content;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.ThemeUtils;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.recipe.RecipeFragment;
import com.calvifen.marmiton.recipe.stepbystep.StepByStepFragment;
import com.batch.android.Batch;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContentActivity extends AbstractActivity {

	/**
	 * Held so the back stack listener can reach the pager of the fragment actually shown, whether
	 * it was created here or restored.
	 */
	private ContentFragment contentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate, so it comes ahead of any view creation for this activity.
		ThemeUtils.ensureRuntimeTheme(this);
		super.onCreate(savedInstanceState);

		Log.d("MARMITON", "Activity - onCreate - (" + this.getClass().getSimpleName() + ")");

		// Find our main content view
		setContentView(R.layout.activity_content);

		// Create the fragment, or reuse the one restored from saved state
		Fragment restoredFragment = savedInstanceState != null ? getSupportFragmentManager().findFragmentById(R.id.main_container) : null;
		// After recreation the fragment manager has already restored the fragment in
		// main_container, so it is reused instead of building a detached new instance.
		contentFragment = restoredFragment instanceof ContentFragment ? (ContentFragment) restoredFragment : new ContentFragment();

		// Insert the fragment by replacing any existing fragment
		if (savedInstanceState == null) {

			// Extract the parameters to initialise the fragment
			Intent intent = getIntent();
			if (intent != null) {

				// May be null; it is only created below when there is a deeplink, so setArguments
				// can receive null.
				Bundle args = intent.getBundleExtra("bundle");

				if (!TextUtils.isEmpty(intent.getDataString())) {
					String deeplink = intent.getDataString();
					if (args == null) {
						args = new Bundle();
					}
					args.putString("deeplink", deeplink);

					// 4 = default, 3 = push, 2 = deal, 1 = home
					int start_source = 4;
					// For example a deeplink carrying viewSource=push_daily gives 3. The checks
					// run in order, so a value containing both "push" and "deal" counts as push.
					if(deeplink.contains("viewSource")){

						Uri uri = Uri.parse(deeplink);
						String viewSource = uri.getQueryParameter("viewSource");

						if(viewSource != null && viewSource.contains("push")){
							start_source = 3;
							// On enregistre un tag d'ouverture de notification avec la date du jour
							Calendar cal=Calendar.getInstance();
							// Day, month and four-digit year with no separators, taken from the
							// device's current time.
							String notificationTag = new SimpleDateFormat("ddMMyyyy").format(cal.getTime());
							Batch.User.editor()
									.addTag(BatchHelper.OPEN_NOTIFICATION,notificationTag)
									.save();

						}else if(viewSource != null && viewSource.contains("deal")){
							start_source = 2;
						}else if(viewSource != null && viewSource.contains("home")){
							start_source = 1;
						}

					}
					args.putInt("start_source",start_source);

				}

				contentFragment.setArguments(args);
			}

			// Only on a fresh start; on recreation the restored fragment is already in the
			// container.
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.main_container, contentFragment)
					.commit();
		}

		// Registered on every onCreate, including recreation, since listeners are not kept across
		// recreation.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {

				int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();


				// Retour à la recette si la pile de retour est vide
				if (backStackEntryCount == 0 && contentFragment != null && contentFragment.getContentPager() != null && contentFragment.getContentPager().getAdapter() != null && contentFragment.getContentPager().getAdapter() instanceof ContentAdapter && contentFragment.getContentPager().getAdapter().getCount() > 0) {
					// getFragment returns null when the adapter is not tracking the current page,
					// and the screen is then not sent.
					Fragment recipeFragment = ((ContentAdapter) contentFragment.getContentPager().getAdapter()).getFragment(contentFragment.getContentPager().getCurrentItem());
					if (recipeFragment != null) {
						if (recipeFragment instanceof RecipeFragment) {
							if (((RecipeFragment) recipeFragment).getRecipe() != null) {
								GAHelper.sendRecipeScreen(ContentActivity.this.getApplicationContext(), ((RecipeFragment) recipeFragment).getRecipe(), 14, null);
								DMPHelper.sendRecipeScreen(ContentActivity.this.getApplicationContext(), ((RecipeFragment) recipeFragment).getRecipe());
							}
						}
					}
				} else if (backStackEntryCount == 1) {
					// One entry with both tags present means the step-by-step screen is on top.
					Fragment ingredientFragment = getSupportFragmentManager().findFragmentByTag("ingredient_recipe");
					Fragment stepsFragment = getSupportFragmentManager().findFragmentByTag("steps_recipe");
					if (ingredientFragment != null && stepsFragment != null) {
						if (stepsFragment instanceof StepByStepFragment) {
							GAHelper.sendScreen(ContentActivity.this.getApplicationContext(), "step-by-step", null);
						}
					}
				}
			}
		});
	}

	/**
	 * Counterpart of hideInnerFragment; the container is expected to hold a fragment already added
	 * to the back stack.
	 */
	public void showInnerFragment() {
		View inner_background = findViewById(R.id.inner_container_background);
		if (inner_background != null) {
			inner_background.setAlpha(0);
			inner_background.setVisibility(View.VISIBLE);
			// Clearing the listener stops a GONE callback left by an earlier hide from firing at
			// the end of this fade-in.
			inner_background.animate().setDuration(300).setInterpolator(new LinearInterpolator()).alpha(1f).setListener(null).start();
		}

		View inner_container = findViewById(R.id.inner_container);
		if (inner_container != null) {
			inner_container.setVisibility(View.VISIBLE);
			inner_container.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_translate_up));
		}
	}

	/**
	 * animateDown selects the exit animation: true slides down, false slides up. The background
	 * fades from 1 to 0 over 300 ms.
	 */
	public void hideInnerFragment(boolean animateDown) {
		final View inner_background = findViewById(R.id.inner_container_background);
		if (inner_background != null) {
			inner_background.setAlpha(1);
			inner_background.setVisibility(View.VISIBLE);
			inner_background.animate().setDuration(300).setInterpolator(new LinearInterpolator()).alpha(0f).setListener(new AnimationUtil.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					inner_background.setVisibility(View.GONE);
				}
			}).start();
		}

		final View inner_container = findViewById(R.id.inner_container);
		if (inner_container != null) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animateDown ? R.anim.exit_translate_down : R.anim.exit_translate_up);
			animation.setAnimationListener(new AnimationUtil.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					inner_container.setVisibility(View.GONE);
					// The back stack is popped only here, after the slide ends, so without an
					// inner container nothing is popped.
					ContentActivity.this.getSupportFragmentManager().popBackStack();
				}
			});
			inner_container.startAnimation(animation);
		}
	}

	@Override
	public void onBackPressed() {
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

		// Two entries with both tags means the ingredient panel is open above step-by-step, and
		// back closes only that panel.
		if (backStackEntryCount == 2) {
			Fragment stepsFragment = getSupportFragmentManager().findFragmentByTag("steps_recipe");
			Fragment ingredientFragment = getSupportFragmentManager().findFragmentByTag("ingredient_recipe");
			if (ingredientFragment != null && stepsFragment != null) {
				((StepByStepFragment) stepsFragment).hideIngredientFragment();
				return;
			}
		}

		View inner_container = findViewById(R.id.inner_container);
		// One entry with the container visible is closed with the sliding animation, which pops
		// the stack when it ends.
		if (backStackEntryCount == 1 && inner_container != null && inner_container.getVisibility() == View.VISIBLE) {
			hideInnerFragment(true);
		} else {
			// Exceptions from the default back handling are logged and swallowed, so the activity
			// stays open.
			try {
				super.onBackPressed();
			} catch (Exception e) {
				android.util.Log.e("MARMITON", "A strange error has occured", e);
			}
		}
	}
}
