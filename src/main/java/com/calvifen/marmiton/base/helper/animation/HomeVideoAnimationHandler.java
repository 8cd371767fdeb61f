/*
 * Drives the home video screen between four display states (none, loading, error, content) by
 * showing, hiding, fading and sliding a recycler list, an info layout with an image and text, and
 * an error layout. A caller asks for a state through switchToState. The switch is then dispatched
 * to one of four methods chosen by the state being left. Each of these animates the views and ends
 * in switchEnd, either at once or from an animation end callback. currentState, shouldBeInState
 * and switchingState are shared across these steps: only one switch runs at a time, and a request
 * made during a switch is replayed when switchEnd runs.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import static com.calvifen.marmiton.base.helper.animation.HomeVideoAnimationHandler.HomeVideoState.*;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

public class HomeVideoAnimationHandler extends AnimationFacade
{
	/**
	 * Views are held weakly, so the handler does not keep them alive; each get() may return null
	 * once a view is collected, and the helpers below are handed whatever get() returns.
	 */
	private WeakReference<RecyclerView>		recyclerViewReference;
	private WeakReference<View>				infoLayoutReference;
	private WeakReference<ImageView>		infoImageViewReference;
	private WeakReference<TextView>			infoTextViewReference;
	private WeakReference<View>				errorLayoutReference;
	/**
	 * Height of the error layout, read on its first layout pass; it stays 0 until then, so any
	 * switch made before setup completes passes 0 to the error layout's translate animations.
	 */
	private int								animationDelta;

	/**
	 * Source-only IntDef listing the four state values used by switchToState and the transition
	 * methods.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(value =
	{ HOME_VIDEO_STATE_NONE, HOME_VIDEO_STATE_LOADING, HOME_VIDEO_STATE_ERROR, HOME_VIDEO_STATE_CONTENT })
	public @interface HomeVideoState
	{
		int HOME_VIDEO_STATE_NONE = 1;
		int HOME_VIDEO_STATE_LOADING = 2;
		int HOME_VIDEO_STATE_ERROR = 3;
		int HOME_VIDEO_STATE_CONTENT = 4;
	}

	/**
	 * The state the views are in or are animating toward; it is set to the target as soon as a
	 * switch starts, not when the switch ends.
	 */
	private int				currentState;
	/**
	 * The latest requested state; it may differ from currentState while a switch runs, and
	 * switchEnd then starts another switch toward it.
	 */
	private int				shouldBeInState;
	/**
	 * True from the start of a switch until switchEnd; while it is set, switchToState only records
	 * the request.
	 */
	private boolean			switchingState;

	/**
	 * Starts in NONE with no switch running. The callback is told setup is complete only after the
	 * error layout's first global layout, when its height is known. That height becomes
	 * animationDelta, and the layout is translated down by it so the error transitions can slide
	 * it back.
	 */
	public HomeVideoAnimationHandler(AnimationCallback callback, final RecyclerView recyclerView, final View infoLayout,
			final TextView infoTextView, final ImageView infoImageView, final View errorLayout)
	{
		currentState = HOME_VIDEO_STATE_NONE;
		shouldBeInState = HOME_VIDEO_STATE_NONE;
		switchingState = false;

		infoLayoutReference = new WeakReference<>(infoLayout);
		infoTextViewReference = new WeakReference<>(infoTextView);
		errorLayoutReference = new WeakReference<>(errorLayout);
		recyclerViewReference = new WeakReference<>(recyclerView);
		infoImageViewReference = new WeakReference<>(infoImageView);

		if (errorLayout.getViewTreeObserver().isAlive())
		{
			errorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Removing the listener limits this setup to the first layout pass.
					if (errorLayout.getViewTreeObserver().isAlive())
						errorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					animationDelta = errorLayout.getHeight();
					errorLayout.setTranslationY(animationDelta);
					if (null != callback)
						callback.setupAnimationComplete(HomeVideoAnimationHandler.this);
				}
			});
		}
	}

	/**
	 * Records newState as the target, then returns if that state is already current or a switch is
	 * running. Otherwise it marks a switch in progress, moves currentState to the target and
	 * dispatches on the state being left. Example: during LOADING to ERROR, a request for CONTENT
	 * only sets shouldBeInState; when the ERROR slide ends, switchEnd sees ERROR differs from
	 * CONTENT and calls back here for ERROR to CONTENT.
	 */
	public void switchToState(final Context context, int newState)
	{
		shouldBeInState = newState;
		if (currentState == shouldBeInState || switchingState)
			return;
		switchingState = true;
		int sourceState = currentState;
		// sourceState keeps the old value, because currentState already holds the target that is
		// passed on as newState.
		currentState = shouldBeInState;

		switch (sourceState)
		{
			case HOME_VIDEO_STATE_NONE:
				switchToStateFromNone(context, currentState);
				break;

			case HOME_VIDEO_STATE_LOADING:
				switchToStateFromLoading(context, currentState);
				break;

			case HOME_VIDEO_STATE_ERROR:
				switchToStateFromError(context, currentState);
				break;

			case HOME_VIDEO_STATE_CONTENT:
				switchToStateFromContent(context, currentState);
				break;

			default:
				break;
		}
	}

	/**
	 * Transitions out of NONE set visibilities directly and call switchEnd right after starting
	 * their animations, not from an animation callback.
	 */
	private void switchToStateFromNone(Context context, int newState)
	{
		View infoLayout = infoLayoutReference.get();
		TextView infoTextView = infoTextViewReference.get();
		View errorLayout = errorLayoutReference.get();
		View recyclerView = recyclerViewReference.get();
		View infoImageView = infoImageViewReference.get();
		switch (newState)
		{
			case HOME_VIDEO_STATE_NONE:
			{
				switchEnd(context, HOME_VIDEO_STATE_NONE);
			}
			break;

			case HOME_VIDEO_STATE_LOADING:
			{
				// LOADING shows only the info layout's image; switchEnd then puts a loading
				// animation into it.
				setVisibilityOfView(infoLayout, View.VISIBLE);
				setVisibilityOfView(infoTextView, View.INVISIBLE);
				setVisibilityOfView(errorLayout, View.INVISIBLE);
				setVisibilityOfView(recyclerView, View.INVISIBLE);

				AnimationUtil.animateFadeIn(infoImageView);

				switchEnd(context, HOME_VIDEO_STATE_LOADING);
			}
			break;

			case HOME_VIDEO_STATE_ERROR:
			{
				setVisibilityOfView(infoLayout, View.VISIBLE);
				setVisibilityOfView(infoTextView, View.VISIBLE);
				setVisibilityOfView(errorLayout, View.VISIBLE);
				setVisibilityOfView(recyclerView, View.INVISIBLE);

				AnimationUtil.animateFadeIn(infoLayout);
				// The error layout was translated by +animationDelta at setup; here it is animated
				// with -animationDelta, the opposite offset.
				AnimationUtil.animateTranslateY(errorLayout, -animationDelta);

				// The alert image is set at once with a short fade-in, since there is no earlier
				// image to fade out.
				hardChangeImageView(HOME_VIDEO_STATE_ERROR);
				setTextOfView(infoTextView, R.string.error_oignon_ail);

				switchEnd(context, HOME_VIDEO_STATE_ERROR);
			}
			break;

			case HOME_VIDEO_STATE_CONTENT:
			{
				// CONTENT hides the info layout outright and fades the list in.
				setVisibilityOfView(infoLayout, View.INVISIBLE);

				setVisibilityOfView(recyclerView, View.VISIBLE);
				AnimationUtil.animateFadeIn(recyclerView);

				switchEnd(context, HOME_VIDEO_STATE_CONTENT);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Leaving LOADING: the image changes through softChangeImageView, so the loading animation
	 * fades out before the new image fades in.
	 */
	private void switchToStateFromLoading(final Context context, final int newState)
	{
		switch (newState)
		{
			case HOME_VIDEO_STATE_NONE:
				switchEnd(context, HOME_VIDEO_STATE_NONE);
				break;

			case HOME_VIDEO_STATE_LOADING:
				switchEnd(context, HOME_VIDEO_STATE_LOADING);
				break;

			case HOME_VIDEO_STATE_ERROR:
			{
				TextView infoTextView = infoTextViewReference.get();
				AnimationUtil.animateFadeIn(infoTextView);

				final View errorLayout = errorLayoutReference.get();
				AnimationUtil.animateFadeIn(errorLayout);
				// switchEnd waits for the error layout's slide to finish, so switchingState stays
				// true and later requests queue up for its whole length.
				AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener()
				{

					@Override
					public void onAnimationEnd(Animator animation)
					{
						if (null != context)
						{
							switchEnd(context, HOME_VIDEO_STATE_ERROR);
						}
					}

				});

				softChangeImageView(newState);
				setTextOfView(infoTextView, R.string.error_oignon_ail);
			}
			break;

			case HOME_VIDEO_STATE_CONTENT:
			{
				View infoLayout = infoLayoutReference.get();
				// The info layout fade-out and the list fade-in run one after the other; switchEnd
				// runs only after the list fade-in ends.
				AnimationUtil.animateFadeOut(infoLayout, new AnimationUtil.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						View recyclerView = recyclerViewReference.get();
						AnimationUtil.animateFadeIn(recyclerView, new AnimationUtil.AnimationListener()
						{
							@Override
							public void onAnimationEnd(Animation animation)
							{
								if (null != context)
								{
									switchEnd(context, HOME_VIDEO_STATE_CONTENT);
								}
							}
						});

						// With CONTENT, hardChangeImageView leaves the drawable as it is and only
						// fades the image back in.
						softChangeImageView(newState);
					}
				});
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Leaving CONTENT: each animated branch first fades the list out, then, in that animation's
	 * end callback, sets the info and error views' visibility before fading them in.
	 */
	private void switchToStateFromContent(final Context context, int newState)
	{
		switch (newState)
		{
			case HOME_VIDEO_STATE_NONE:
			{
				switchEnd(context, HOME_VIDEO_STATE_NONE);
			}
			break;

			case HOME_VIDEO_STATE_LOADING:
			{
				View recyclerView = recyclerViewReference.get();
				AnimationUtil.animateFadeOut(recyclerView, new AnimationUtil.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Restore setVisibility
						View errorLayout = errorLayoutReference.get();
						setVisibilityOfView(errorLayout, View.INVISIBLE);

						TextView infoTextView = infoTextViewReference.get();
						setVisibilityOfView(infoTextView, View.INVISIBLE);

						View infoLayout = infoLayoutReference.get();
						AnimationUtil.animateFadeIn(infoLayout, new AnimationUtil.AnimationListener()
						{
							@Override
							public void onAnimationEnd(Animation animation)
							{
								if (null != context)
								{
									switchEnd(context, HOME_VIDEO_STATE_LOADING);
								}
							}
						});
					}
				});
				// Runs right away, before the list fade-out ends, and clears the image so that
				// switchEnd can install the loading animation.
				hardChangeImageView(newState);
			}
			break;

			case HOME_VIDEO_STATE_ERROR:
			{
				View recyclerView = recyclerViewReference.get();
				AnimationUtil.animateFadeOut(recyclerView, new AnimationUtil.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Restore setVisibility
						TextView infoTextView = infoTextViewReference.get();
						setVisibilityOfView(infoTextView, View.VISIBLE);
						View errorLayout = errorLayoutReference.get();
						setVisibilityOfView(errorLayout, View.VISIBLE);

						View infoLayout = infoLayoutReference.get();
						AnimationUtil.animateFadeIn(infoLayout);
						// The same error-layout slide as from NONE, except that switchEnd waits
						// here for it to end.
						AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								if (null != context)
								{
									switchEnd(context, HOME_VIDEO_STATE_ERROR);
								}
							}
						});

						setTextOfView(infoTextView, R.string.error_oignon_ail);
					}
				});
				// Sets the alert image immediately, while the list is still fading out.
				hardChangeImageView(newState);
			}
			break;

			case HOME_VIDEO_STATE_CONTENT:
				switchEnd(context, HOME_VIDEO_STATE_CONTENT);
				break;
			default:
				break;
		}
	}

	/**
	 * Leaving ERROR: every branch except a repeat of ERROR animates the error layout with
	 * +animationDelta, reversing the -animationDelta used on entering ERROR.
	 */
	private void switchToStateFromError(final Context context, int newState)
	{
		switch (newState)
		{
			case HOME_VIDEO_STATE_NONE:
			{
				// NONE ends the switch without waiting for the error layout's slide.
				AnimationUtil.animateTranslateY(errorLayoutReference.get(), animationDelta);
				switchEnd(context, HOME_VIDEO_STATE_NONE);
			}
			break;

			case HOME_VIDEO_STATE_LOADING:
			{
				TextView infoTextView = infoTextViewReference.get();
				AnimationUtil.animateFadeOut(infoTextView);

				View errorLayout = errorLayoutReference.get();
				AnimationUtil.animateFadeOut(errorLayout);
				// The text and the error layout fade out while the error layout slides; switchEnd
				// waits for the slide.
				AnimationUtil.animateTranslateY(errorLayout, animationDelta, new AnimationUtil.AnimatorListener()
				{

					@Override
					public void onAnimationEnd(Animator animation)
					{

						if (null != context)
						{
							switchEnd(context, HOME_VIDEO_STATE_LOADING);
						}
					}
				});

				softChangeImageView(newState);
			}
			break;

			case HOME_VIDEO_STATE_ERROR:
				switchEnd(context, HOME_VIDEO_STATE_ERROR);
				break;

			case HOME_VIDEO_STATE_CONTENT:
			{
				View infoLayout = infoLayoutReference.get();
				AnimationUtil.animateFadeOut(infoLayout, new AnimationUtil.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						View recyclerView = recyclerViewReference.get();
						AnimationUtil.animateFadeIn(recyclerView, new AnimationUtil.AnimationListener()
						{
							@Override
							public void onAnimationEnd(Animation animation)
							{
								if (null != context)
								{
									switchEnd(context, HOME_VIDEO_STATE_CONTENT);
								}
							}
						});
						softChangeImageView(newState);
					}
				});

				View errorLayout = errorLayoutReference.get();
				// Starts at once, alongside the info layout fade-out, not after it.
				AnimationUtil.animateTranslateY(errorLayout, animationDelta);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Fades the image out over 100 ms, then applies newState through hardChangeImageView; nothing
	 * happens if the image view is gone.
	 */
	private void softChangeImageView(final int newState)
	{
		ImageView infoImageView = infoImageViewReference.get();
		if (null != infoImageView)
		{
			AnimationUtil.animateFadeOut(infoImageView, 100, new AnimationUtil.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					hardChangeImageView(newState);
				}
			});
		}
	}

	/**
	 * Sets the image for a state and fades it in over 100 ms. LOADING stops any AnimationDrawable
	 * still running and clears the image; ERROR shows the alert drawable; NONE and CONTENT leave
	 * the drawable unchanged.
	 */
	private void hardChangeImageView(int state)
	{
		ImageView infoImageView = infoImageViewReference.get();
		if (null != infoImageView)
		{
			switch (state)
			{
				case HOME_VIDEO_STATE_LOADING:
				{
					Drawable drawable = infoImageView.getDrawable();
					if (null != drawable)
					{
						if (drawable instanceof AnimationDrawable)
						{
							((AnimationDrawable) drawable).stop();
						}
					}

					infoImageView.setImageDrawable(null);
				}
				break;

				case HOME_VIDEO_STATE_ERROR:
				{
					infoImageView.setImageDrawable(null);
					infoImageView.setImageResource(R.drawable.vd_dra_img_alert_connexion);
				}
				break;

				default:
					break;
			}

			AnimationUtil.animateFadeIn(infoImageView, 100);
		}
	}

	/**
	 * The currentState parameter is the state just reached and shadows the field, which is read
	 * through this. Entering LOADING makes the info layout and image visible and starts the
	 * drawable returned by createRandomAnimationDrawable for the combined MIXER, TOASTER and
	 * KETTLE flags; if null comes back, the image is left as it was.
	 */
	private void switchEnd(Context context, int currentState)
	{
		if (currentState == HOME_VIDEO_STATE_LOADING)
		{
			ImageView infoImageView = infoImageViewReference.get();
			if (null != infoImageView)
			{
				setVisibilityOfView(infoLayoutReference.get(), View.VISIBLE);
				setVisibilityOfView(infoImageView, View.VISIBLE);
				AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(
						context, ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE, infoImageView);
				if (null != animationDrawable)
				{
					infoImageView.setImageDrawable(animationDrawable);
					animationDrawable.start();
				}
			}
		}

		// Clearing the flag before the comparison lets the replayed switchToState call run instead
		// of returning early.
		switchingState = false;
		// Replays a request made during this switch; the chain stops once currentState matches the
		// latest target.
		if (this.currentState != this.shouldBeInState)
			switchToState(context, this.shouldBeInState);
	}
}
