/*
 * Switches the navigation drawer header and menu between intro, not-authenticated and
 * authenticated looks by setting view visibility, menu item visibility and the header background.
 * Views are held through weak references, and the menu and header are null-checked before use.
 * switchToState records the requested target and, when no switch is running, applies it through
 * switchToStateFrom. Each branch for a known state ends in switchEnd, which clears the busy flag
 * and calls switchToState again if the target changed meanwhile, so the most recent request is the
 * one left applied.
 */
package com.calvifen.marmiton.home.drawer;

import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;
import com.calvifen.marmiton.home.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

class DrawerAnimationFacade extends AnimationFacade {

    /**
     * Int constants used as a typedef for state parameters; the annotation is kept only in source.
     * NONE is the starting state of both state fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DrawerType {
        int DRAWER_STATE_NONE = 0;
        int DRAWER_STATE_NOT_AUTHENTICATED = 1;
        int DRAWER_STATE_AUTHENTICATED = 2;
        int DRAWER_STATE_INTRO = 3;
    }

    /**
     * The state whose views were last applied; it is updated before the views change.
     */
    private int currentState = DrawerType.DRAWER_STATE_NONE;
    /**
     * The most recent requested state; it can differ from currentState while a switch is in
     * progress.
     */
    private int shouldBeInState = DrawerType.DRAWER_STATE_NONE;
    /**
     * True from the start of a switch until switchEnd, blocking a nested switch from starting on
     * top of it.
     */
    private boolean switchingState = false;

    /**
     * Weak references keep the facade from holding these views in memory; get may return null once
     * they are collected.
     */
    private WeakReference<TextView> titleIntroTextViewReference;
    private WeakReference<TextView> textIntroTextViewReference;
    private WeakReference<TextView> createAccountButtonReference;

    private WeakReference<TextView> usernameTextViewReference;
    private WeakReference<TextView> emailTextViewReference;
    private WeakReference<ImageView> userImageViewReference;
    private WeakReference<RelativeLayout> headerLayoutReference;

    private WeakReference<Menu> menuReference;

    DrawerAnimationFacade(TextView titleIntroTextView,
                          TextView textIntroTextView,
                          TextView createAccountButton,
                          TextView usernameTextView,
                          TextView emailTextView,
                          ImageView userImageView,
                          RelativeLayout headerLayout,
                          Menu menu) {

        this.titleIntroTextViewReference = new WeakReference<>(titleIntroTextView);
        this.textIntroTextViewReference = new WeakReference<>(textIntroTextView);
        this.createAccountButtonReference = new WeakReference<>(createAccountButton);
        this.usernameTextViewReference = new WeakReference<>(usernameTextView);
        this.emailTextViewReference = new WeakReference<>(emailTextView);
        this.userImageViewReference = new WeakReference<>(userImageView);
        this.headerLayoutReference = new WeakReference<>(headerLayout);
        this.menuReference = new WeakReference<>(menu);
    }

    /**
     * The request is always recorded; a switch starts only when it differs from the applied state
     * and no switch is running. Because currentState is set first, a nested call for the same
     * state sees it as already applied.
     */
    public void switchToState(@DrawerType int shouldBeInState) {
        this.shouldBeInState = shouldBeInState;
        if (this.currentState != this.shouldBeInState && !switchingState) {
            switchingState = true;
            this.currentState = this.shouldBeInState;
            switchToStateFrom(currentState);
        }
    }

    private void switchToStateFrom(@DrawerType int state) {

        View titleIntroTextView = titleIntroTextViewReference.get();
        View textIntroTextView = textIntroTextViewReference.get();
        View createAccountButton = createAccountButtonReference.get();
        View usernameTextView = usernameTextViewReference.get();
        View emailTextView = emailTextViewReference.get();
        View userImageView = userImageViewReference.get();
        Menu menu = menuReference.get();

        switch (state) {
            // NONE changes no view or menu item; it only completes the switch.
            case DrawerType.DRAWER_STATE_NONE:
                switchEnd(DrawerType.DRAWER_STATE_NONE);
                break;

            case DrawerType.DRAWER_STATE_NOT_AUTHENTICATED:

                setVisibilityOfView(titleIntroTextView, View.GONE);
                setVisibilityOfView(textIntroTextView, View.GONE);
                setVisibilityOfView(createAccountButton, View.GONE);
                setVisibilityOfView(usernameTextView, View.GONE);
                setVisibilityOfView(emailTextView, View.GONE);
                setVisibilityOfView(userImageView, View.GONE);

                // Not authenticated: every menu item is shown except the account entry.
                if (menu != null) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);

                        if (item.getItemId() == R.id.menu_drawer_account) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }

                }

                hardChangeImageView(DrawerType.DRAWER_STATE_NOT_AUTHENTICATED);
                switchEnd(DrawerType.DRAWER_STATE_NOT_AUTHENTICATED);
                break;

            case DrawerType.DRAWER_STATE_AUTHENTICATED:

                setVisibilityOfView(titleIntroTextView, View.GONE);
                setVisibilityOfView(textIntroTextView, View.GONE);
                setVisibilityOfView(createAccountButton, View.GONE);
                setVisibilityOfView(usernameTextView, View.VISIBLE);
                setVisibilityOfView(emailTextView, View.VISIBLE);
                setVisibilityOfView(userImageView, View.VISIBLE);

                // Authenticated: every menu item is shown except the login entry.
                if (menu != null) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);

                        if (item.getItemId() == R.id.menu_drawer_login) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }
                }

                hardChangeImageView(DrawerType.DRAWER_STATE_AUTHENTICATED);
                switchEnd(DrawerType.DRAWER_STATE_AUTHENTICATED);

                break;

            case DrawerType.DRAWER_STATE_INTRO:

                setVisibilityOfView(titleIntroTextView, View.VISIBLE);
                setVisibilityOfView(textIntroTextView, View.VISIBLE);
                setVisibilityOfView(createAccountButton, View.VISIBLE);
                setVisibilityOfView(usernameTextView, View.GONE);
                setVisibilityOfView(emailTextView, View.GONE);
                setVisibilityOfView(userImageView, View.GONE);

                // Intro hides the entire menu, leaving only the intro title, text and
                // create-account button in the header.
                if (menu != null) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        item.setVisible(false);
                    }
                }

                hardChangeImageView(DrawerType.DRAWER_STATE_INTRO);

                switchEnd(DrawerType.DRAWER_STATE_INTRO);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the background first so the previous image or colour does not linger, sets the image
     * or colour for the new state, then runs a fade-in on the header. It is called for the three
     * visible states only, never for NONE.
     */
    private void hardChangeImageView(int newState) {
        RelativeLayout headerLayout = headerLayoutReference.get();
        if (headerLayout != null) {
            switch (newState) {
                case DrawerType.DRAWER_STATE_INTRO:
                case DrawerType.DRAWER_STATE_NOT_AUTHENTICATED:
                    headerLayout.setBackground(null);
                    headerLayout.setBackgroundResource(R.drawable.connexion_img);
                    break;
                case DrawerType.DRAWER_STATE_AUTHENTICATED:
                    headerLayout.setBackground(null);
                    // The colour needs a context; without one the header is left with no
                    // background after the reset above.
                    if (headerLayout.getContext() != null) {
                        headerLayout.setBackgroundColor(ContextCompat.getColor(headerLayout.getContext(), com.calvifen.marmiton.base.R.color.orange_middle));
                    }

                    break;
            }

            AnimationUtil.animateFadeIn(headerLayout, 100);

        }

    }

    /**
     * The state argument is not read; the decision uses the fields. If shouldBeInState became
     * AUTHENTICATED while INTRO was being applied, currentState is still INTRO, so a second switch
     * to AUTHENTICATED starts here.
     */
    private void switchEnd(@DrawerType int state) {
        switchingState = false;
        if (currentState != shouldBeInState) {
            switchToState(shouldBeInState);
        }
    }
}
