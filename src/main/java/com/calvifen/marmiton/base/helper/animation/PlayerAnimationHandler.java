/*
 * Shows and hides a video player's overlay, made of an action layout, a control layout, a play
 * view and a title view, by fading them and sliding them vertically by animationDelta.
 * onViewCreatedAnimation moves the layouts down after their first layout and marks the overlay
 * invisible. showInfoView and hideInfoView then animate it in and out, using currentState,
 * shouldBeInState and animating so that a call made while an animation runs does not start
 * another, and a request made meanwhile is replayed afterwards. Each show restarts a six-second
 * timer whose runnable calls hideInfoView, and each hide cancels it.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.animation.Animator;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import static com.calvifen.marmiton.base.helper.animation.PlayerAnimationHandler.Player.*;

public class PlayerAnimationHandler extends AnimationFacade
{
	private WeakReference<View>				titleTextViewReference;
	/**
	 * Vertical slide distance: the space_48dp dimension truncated to whole pixels. It stays 0 if
	 * the play view or its context was null at construction.
	 */
	protected float							animationDelta;
	/**
	 * Set when the control layout's slide starts and cleared after the post-animation delay or on
	 * cancel; while it is true, show and hide only record the request.
	 */
	protected boolean						animating;
	/**
	 * The last requested state; it starts as NONE, which neither end-of-animation check acts on.
	 */
	protected int							shouldBeInState;
	/**
	 * Starts as VISIBLE, because the overlay counts as on screen until onViewCreatedAnimation
	 * moves it.
	 */
	protected int							currentState;

	@IntDef(value =
	{ PLAYER_STATE_NONE, PLAYER_STATE_VISIBLE, PLAYER_STATE_INVISIBLE })
	@Retention(RetentionPolicy.SOURCE)
	public @interface Player
	{
		int PLAYER_STATE_NONE = 0;
		int PLAYER_STATE_VISIBLE = 1;
		int PLAYER_STATE_INVISIBLE = 2;
	}

	protected WeakReference<LinearLayout>	controlLayoutReference;
	protected WeakReference<LinearLayout>	actionLayoutReference;
	protected WeakReference<View>			playViewReference;

	/**
	 * Created with no looper argument, so hideRunnable runs on the looper of the thread that
	 * constructed the handler.
	 */
	private final Handler					hideHandler;
	private final Runnable					hideRunnable;

	public PlayerAnimationHandler(final LinearLayout actionLayout, final LinearLayout controlLayout,
			final View playView, final View titleTextView)
	{
		animating = false;
		shouldBeInState = PLAYER_STATE_NONE;
		currentState = PLAYER_STATE_VISIBLE;

		controlLayoutReference = new WeakReference<>(controlLayout);
		actionLayoutReference = new WeakReference<>(actionLayout);
		playViewReference = new WeakReference<>(playView);
		titleTextViewReference = new WeakReference<>(titleTextView);

		if (null != playView && null != playView.getContext())
			animationDelta = (int) playView.getContext().getResources().getDimension(R.dimen.space_48dp);

		// Create a Handler and Runnable to hide player interface
		hideHandler = new Handler();
		hideRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				hideInfoView();
			}
		};
	}

	/**
	 * Once each of the two layouts is laid out, it is moved down by animationDelta and the state
	 * is set to INVISIBLE; the listener removes itself, so this happens on the first layout only.
	 * The play view and the title are not touched here.
	 */
	public void onViewCreatedAnimation()
	{
		final LinearLayout actionLayout;
		if (null != actionLayoutReference && null != actionLayoutReference.get())
			actionLayout = actionLayoutReference.get();
		else
			actionLayout = null;
		if (null != actionLayout)
		{
			if (actionLayout.getViewTreeObserver().isAlive())
			{
				actionLayout.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								if (actionLayout.getViewTreeObserver().isAlive())
									actionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								actionLayout.setTranslationY(animationDelta);
								currentState = PLAYER_STATE_INVISIBLE;
							}
						});
			}
		}

		final LinearLayout controlLayout;
		if (null != controlLayoutReference && null != controlLayoutReference.get())
			controlLayout = controlLayoutReference.get();
		else
			controlLayout = null;
		if (null != controlLayout)
		{
			if (controlLayout.getViewTreeObserver().isAlive())
			{
				controlLayout.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								if (controlLayout.getViewTreeObserver().isAlive())
									controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								controlLayout.setTranslationY(animationDelta);
								currentState = PLAYER_STATE_INVISIBLE;
							}
						});
			}
		}
	}

	/**
	 * Records VISIBLE as the target. The show animation is posted to the play view only if the
	 * overlay is not already visible, no animation is running, and the control layout and play
	 * view still exist; the action layout and title are optional. The hide timer is restarted in
	 * every case, so calling this while the overlay is shown keeps it up for another six seconds.
	 */
	public void showInfoView()
	{
		shouldBeInState = PLAYER_STATE_VISIBLE;

		final LinearLayout actionLayout;
		if (null != actionLayoutReference && null != actionLayoutReference.get())
			actionLayout = actionLayoutReference.get();
		else
			actionLayout = null;

		final LinearLayout controlLayout;
		if (null != controlLayoutReference && null != controlLayoutReference.get())
			controlLayout = controlLayoutReference.get();
		else
			controlLayout = null;

		final View playView;
		if (null != playViewReference && null != playViewReference.get())
			playView = playViewReference.get();
		else
			playView = null;

		if (currentState != PLAYER_STATE_VISIBLE && !animating && null != controlLayout && null != playView)
		{
			// Posting defers the animations to the play view's message queue; animating becomes
			// true only when the control layout's slide starts, not at this call.
			playView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Reset state when the animation end
					AnimationUtil.AnimatorListener listener = new AnimationUtil.AnimatorListener()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{
							animating = true;
						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							// Small delay before resetting the state
							Runnable resetStateRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									animating = false;
									// The state becomes VISIBLE 500 ms after the slide ends; a
									// hide requested in the meantime is replayed here, since
									// hideInfoView skipped its animation while animating was set.
									currentState = PLAYER_STATE_VISIBLE;
									if (shouldBeInState == PLAYER_STATE_INVISIBLE)
										hideInfoView();
								}
							};
							new Handler().postDelayed(resetStateRunnable, 500);
						}

						@Override
						public void onAnimationCancel(Animator animation)
						{
							animating = false;
						}
					};

					if (null != actionLayout)
					{
						AnimationUtil.animateFadeIn(actionLayout);
						AnimationUtil.animateTranslateY(actionLayout, -animationDelta);
					}

					AnimationUtil.animateFadeIn(playView);

					AnimationUtil.animateFadeIn(controlLayout);
					// Only the control layout's slide carries the listener, so its timing decides
					// when the state changes.
					AnimationUtil.animateTranslateY(controlLayout, -animationDelta, listener);

					if (null != titleTextViewReference && null != titleTextViewReference.get())
					{
						final View titleView = titleTextViewReference.get();
						// The title is placed at -animationDelta, then animated with
						// +animationDelta.
						titleView.setTranslationY(-animationDelta);
						AnimationUtil.animateFadeIn(titleView);
						AnimationUtil.animateTranslateY(titleView, animationDelta);
					}
				}
			});

		}

		resetTimer();
	}

	/**
	 * Mirrors showInfoView: it records INVISIBLE, animates the views out when the overlay is not
	 * already invisible and no animation runs, and always cancels the hide timer. It animates
	 * directly instead of posting, and the state settles 100 ms after the slide ends instead of
	 * 500 ms.
	 */
	public void hideInfoView()
	{
		shouldBeInState = PLAYER_STATE_INVISIBLE;

		final LinearLayout actionLayout;
		if (null != actionLayoutReference && null != actionLayoutReference.get())
			actionLayout = actionLayoutReference.get();
		else
			actionLayout = null;

		final LinearLayout controlLayout;
		if (null != controlLayoutReference && null != controlLayoutReference.get())
			controlLayout = controlLayoutReference.get();
		else
			controlLayout = null;

		final View playView;
		if (null != playViewReference && null != playViewReference.get())
			playView = playViewReference.get();
		else
			playView = null;

		if (currentState != PLAYER_STATE_INVISIBLE && !animating && null != controlLayout && null != playView)
		{
			// Reset state when the animation end
			AnimationUtil.AnimatorListener listener = new AnimationUtil.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// Small delay before resetting the state
					Runnable resetStateRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							animating = false;
							currentState = PLAYER_STATE_INVISIBLE;
							// A show requested while hiding is replayed here.
							if (shouldBeInState == PLAYER_STATE_VISIBLE)
								showInfoView();
						}
					};
					new Handler().postDelayed(resetStateRunnable, 100);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					animating = false;
				}
			};

			if (null != actionLayout)
			{
				AnimationUtil.animateFadeOut(actionLayout);
				AnimationUtil.animateTranslateY(actionLayout, animationDelta);
			}

			AnimationUtil.animateFadeOut(playView);

			AnimationUtil.animateFadeOut(controlLayout);
			AnimationUtil.animateTranslateY(controlLayout, animationDelta, listener);

			if (null != titleTextViewReference && null != titleTextViewReference.get())
			{
				final View titleView = titleTextViewReference.get();
				// Resets the title to translation 0 before animating it with -animationDelta.
				titleView.setTranslationY(0);
				AnimationUtil.animateFadeOut(titleView);
				AnimationUtil.animateTranslateY(titleView, -animationDelta);
			}

		}

		cancelTimer();
	}

	/**
	 * Animates the title alone, 100 ms later, without reading or changing currentState, animating
	 * or the timer; hideTitleView does the same for hiding.
	 */
	public void showTitleView()
	{
		if (null != titleTextViewReference && null != titleTextViewReference.get())
		{
			final View titleView = titleTextViewReference.get();
			titleView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					titleView.setTranslationY(-animationDelta);
					AnimationUtil.animateFadeIn(titleView);
					AnimationUtil.animateTranslateY(titleView, animationDelta);
				}
			}, 100);
		}
	}

	public void hideTitleView()
	{
		if (null != titleTextViewReference && null != titleTextViewReference.get())
		{
			final View titleView = titleTextViewReference.get();
			titleView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					titleView.setTranslationY(0);
					AnimationUtil.animateFadeOut(titleView);
					AnimationUtil.animateTranslateY(titleView, -animationDelta);
				}
			}, 100);
		}
	}

	/**
	 * Removing the pending runnable first means only the latest call's 6000 ms countdown can fire
	 * hideInfoView.
	 */
	public void resetTimer()
	{
		if (null != hideHandler)
		{
			hideHandler.removeCallbacks(hideRunnable);
			// Time this out at 6 seconds
			hideHandler.postDelayed(hideRunnable, 6000);
		}
	}

	public void cancelTimer()
	{
		if (null != hideHandler)
			hideHandler.removeCallbacks(hideRunnable);
	}

	/**
	 * Reports the settled state; during a show or hide it still holds the state being left.
	 */
	public int getCurrentState()
	{
		return currentState;
	}
}
