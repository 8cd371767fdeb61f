/*
 * Hosts the navigation drawer: inflates the NavigationView once and sends menu taps and the
 * create-account button to activity launches or a Custom Tab. It also keeps the header in step
 * with the user's login state. On each resume and each openDrawer, updateState derives the target
 * state from UserManager and a one-shot preference flag. updateDrawer hands that state to
 * DrawerAnimationFacade and refreshes the user's picture, name and email only when the state
 * changed. The host supplies the DrawerLayout through setDrawerLayout, which uses navigationView
 * and so must follow onCreateView, toggles interaction with setDrawerEnabled, and reads
 * itemSelected to learn whether the last tap launched another screen.
 */
package com.calvifen.marmiton.home.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.home.R;
import com.batch.android.Batch;
import com.bumptech.glide.Glide;

import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DrawerFragment extends Fragment {

    private static final int LAYOUT_RES_ID = R.layout.fragment_drawer;

    private NavigationView navigationView;

    private TextView usernameTextView;
    private TextView emailTextView;
    private TextView createAccountButton;
    private ImageView userImageView;

    private DrawerLayout drawerLayout;
    /**
     * Starts at NONE, which updateState never produces, so the first updateDrawer always triggers
     * a facade switch and fills in the user's details.
     */
    private @DrawerAnimationFacade.DrawerType
    int drawerState = DrawerAnimationFacade.DrawerType.DRAWER_STATE_NONE;
    private boolean drawerEnabled = false;
    /**
     * True when the last drawer action launched another screen; cleared on resume and readable by
     * the host through isItemSelected.
     */
    private boolean itemSelected = false;

    private DrawerAnimationFacade drawerFacade;

    public DrawerFragment() {
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");

        // Only inflate once
        if (navigationView == null) {
            // On later calls the same NavigationView and facade are returned unchanged, so the
            // header lookups below run only once.
            navigationView = (NavigationView) inflater.inflate(LAYOUT_RES_ID, container, false);

            if (navigationView == null) {
                return null;
            }

            // The header views live in the NavigationView's first header view, not in its menu.
            android.view.View headerView = navigationView.getHeaderView(0);
            userImageView = (ImageView) headerView.findViewById(R.id.drawer_header_image_user);
            usernameTextView = (TextView) headerView.findViewById(R.id.drawer_header_username);
            emailTextView = (TextView) headerView.findViewById(R.id.drawer_header_email);
            createAccountButton = (TextView) headerView.findViewById(R.id.drawer_header_create_account_button);
            TextView titleIntroTextView = (TextView) headerView.findViewById(R.id.drawer_header_intro_title);
            TextView textIntroTextView = (TextView) headerView.findViewById(R.id.drawer_header_intro_text);
            RelativeLayout headerLayout = (RelativeLayout) headerView.findViewById(R.id.drawer_header_head);

            // The facade gets the menu too, so it can show or hide items per state.
            drawerFacade = new DrawerAnimationFacade(titleIntroTextView, textIntroTextView, createAccountButton, usernameTextView, emailTextView, userImageView, headerLayout, navigationView.getMenu());
        }

        return navigationView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + this.getClass().getSimpleName() + ")");

        setupNavigationView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + this.getClass().getSimpleName() + ")");

        updateDrawer();
        // Cleared after the refresh, so a return from a launched screen starts with no selection
        // recorded.
        itemSelected = false;
    }

    private void setupNavigationView() {

        // keep the icons' own colours instead of tinting them
        navigationView.setItemIconTintList(null);


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Uses drawerLayout, which is expected to have been set through setDrawerLayout
                // before any item can be tapped.
                drawerLayout.closeDrawers();

                GAHelper.sendEvent(getContext(), "menu", "statistics", "did-select-menu-item", String.format(Locale.getDefault(), "%s", menuItem.getTitle()));

                final int id = menuItem.getItemId();

                // Each recognised item sets itemSelected before launching its screen; any other id
                // clears it.
                if (id == R.id.menu_drawer_login) {
                    // User
                    itemSelected = true;
                    ActivityStarter.startUserActivity(DrawerFragment.this, 22, 0, 1);
                } else if (id == R.id.menu_drawer_account) {
                    // Profile
                    itemSelected = true;
                    ActivityStarter.startProfileActivity(DrawerFragment.this, 9, 2);
                } else if (id == R.id.menu_drawer_feedback) {
                    // Feedback
                    itemSelected = true;
                    ActivityStarter.startContactFormActivity(DrawerFragment.this, 28);
                } else if (id == R.id.menu_drawer_shop) {
                    itemSelected = true;

                    Batch.User.trackEvent(BatchHelper.VISITED_STORE);
                    // Opens the shop page in a Custom Tab with the page title shown, the URL bar
                    // hiding on scroll, and the orange and dark primary colours on the toolbars.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                            .setShowTitle(true)
                            .enableUrlBarHiding();
                    int colorInt = ContextCompat.getColor(getContext(), com.calvifen.marmiton.base.R.color.orange_middle);
                    builder.setToolbarColor(colorInt);
                    CustomTabsIntent customTabsIntent = builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), com.calvifen.marmiton.base.R.color.colorPrimaryDark)).build();

                    customTabsIntent.launchUrl(getActivity(), Uri.parse("https://shop.example"));
                } else {
                    itemSelected = false;
                }

                // Returning false leaves the tapped item not shown as the selected item.
                return false;
            }
        });

        // Create account button
        createAccountButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                itemSelected = true;
                // Starts the same user activity as the login menu item, differing only in the
                // third argument.
                ActivityStarter.startUserActivity(DrawerFragment.this, 22, 1, 1);
            }
        });
    }

    private void updateDrawer() {

        // Comparing the states before and after means the facade and header fields are touched
        // only on a change; while the state stays AUTHENTICATED, a changed name or picture is not
        // redrawn here.
        int oldDrawerState = drawerState;
        updateState();

        if (oldDrawerState != drawerState) {

            drawerFacade.switchToState(drawerState);

            if (UserManager.getInstance().isConnected()) {
                // User image
                final User user = UserManager.getInstance().getUser();
                // Only a non-null picture is loaded, cropped to a circle; with none, the image
                // view keeps whatever it showed before.
                if (user.getPictureUri() != null) {
                    Glide.with(getContext()).load(user.getPictureUri()).bitmapTransform(new CropCircleTransformation(getContext())).into(userImageView);
                }

                // User name
                if (user.getPseudo() != null) {
                    usernameTextView.setText(user.getPseudo());
                } else {
                    // A null name is written as empty text so no earlier value stays on screen;
                    // the email below is handled the same way.
                    usernameTextView.setText("");
                }

                // User email
                if (user.getEmail() != null) {
                    emailTextView.setText(user.getEmail());
                } else {
                    emailTextView.setText("");
                }
            }
        }
    }

    private void updateState() {
        // A connected user always gets AUTHENTICATED, whatever the preference holds.
        if (UserManager.getInstance().isConnected()) {
            drawerState = DrawerAnimationFacade.DrawerType.DRAWER_STATE_AUTHENTICATED;
        } else {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            // A missing flag reads as true, so the first check for a user who is not connected
            // gets INTRO and writes false; every later check gets NOT_AUTHENTICATED, so the intro
            // appears once until the app's preferences are cleared.
            if (sharedPreferences.getBoolean("drawer_intro", true)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("drawer_intro", false);
                // apply writes to disk in the background but updates the in-memory value at once,
                // so the next read already sees false.
                editor.apply();
                drawerState = DrawerAnimationFacade.DrawerType.DRAWER_STATE_INTRO;
            } else {
                drawerState = DrawerAnimationFacade.DrawerType.DRAWER_STATE_NOT_AUTHENTICATED;
            }
        }
    }

    /**
     * Open the drawer
     */
    public void openDrawer() {
        if (drawerLayout != null && drawerEnabled) {
            // Refreshing before opening keeps the header current if the login state changed since
            // the last resume.
            updateDrawer();
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        if (this.drawerLayout != null) {
            // Re-applies the stored flag, so a setDrawerEnabled call made before the layout was
            // set takes effect now.
            setDrawerEnabled(drawerEnabled);
            navigationView.setVisibility(android.view.View.VISIBLE);
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        this.drawerEnabled = enabled;
        if (drawerLayout != null) {
            if (enabled) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                // Disabling closes any open drawer before locking it shut, so it cannot stay open
                // while locked.
                drawerLayout.closeDrawers();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    public boolean isItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
    }
}
