/*
 * Wraps each subclass screen in a navigation drawer and routes navigation that needs sign-in.
 * setContentView inflates the shared drawer layout, puts the subclass layout inside its content
 * frame and creates the drawer toggle. onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected then use that toggle, so a subclass must call setContentView first. The
 * screen to open after sign-in is kept in signInForState; onActivityResult (request code 5) or
 * onAuthentificationSucceeded opens it and resets the target to NONE. The startActivityForResult
 * flag marks a return from a launched screen so that onResume sets the inherited
 * netMetrixActivated to false.
 */
package com.calvifen.marmiton.activities;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.marmiton.enums.SignInForEnum;
import com.calvifen.marmiton.old.activities.MarmitonAccountActivity;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.old.activities.ShakingActivity;
import com.calvifen.marmiton.util.AuthentificationSuccessListener;

public abstract class DrawerActivity extends ShakingActivity implements AuthentificationSuccessListener {

    /**
     * Created in setContentView and null until then, which is why closeDrawer checks it.
     */
    protected DrawerLayout mDrawerLayout;
    /**
     * Created in setContentView; the lifecycle and menu callbacks use it without a null check, so
     * setContentView(int) must run in onCreate.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * When true, openDrawer skips the first-launch drawer opening on HomeActivity.
     */
    protected boolean showTuto = false;
    /**
     * Screen to open once sign-in succeeds; set by startSignInActivity or setSignInForState and
     * reset to NONE after navigating.
     */
    private SignInForEnum signInForState = SignInForEnum.NONE;
    /**
     * Set before launching sign-in or the account screen; the next onResume reads it and then
     * clears it.
     */
    protected boolean startActivityForResult = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer's restored open or closed state once the
        // framework has restored view state.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        // netMetrixActivated is set before super.onResume runs, false when coming back from a
        // screen launched through the flag, true otherwise; the flag is then cleared so only that
        // one resume is affected.
        if (startActivityForResult) {
            netMetrixActivated = false;
        } else {
            netMetrixActivated = true;
        }
        super.onResume();
        startActivityForResult = false;
        openDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer; any other item
        // goes to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    protected void openDrawer() {
        // Only HomeActivity with no tutorial showing opens the drawer on its own.
        if (this instanceof HomeActivity && !showTuto) {
            SharedPreferences localPreferences = getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            // The preference defaults to true, so the first run opens the drawer; it is then
            // stored as false, so this happens once until the preferences are cleared.
            boolean shouldAnimDrawer = localPreferences.getBoolean("drawer_animation", true);
            if (shouldAnimDrawer) {
                // The open is posted on the drawer view with a 1000 ms delay rather than run
                // during onResume.
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }, 1000);
                // The flag is written at once, not when the delayed open runs, so leaving the
                // screen within that second still uses up the one-time opening.
                SharedPreferences.Editor editor = localPreferences.edit();
                editor.putBoolean("drawer_animation", false);
                editor.apply();
            }
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // The given layoutResID is not the activity root: the shared drawer layout becomes the
        // content, and the subclass layout is inflated into its content_frame below.
        super.setContentView(R.layout.activity_navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        );
        // Registering the toggle as the listener keeps the action bar icon in step as the drawer
        // slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // always show up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // add  custom view
        View currentView = getLayoutInflater().inflate(layoutResID, null);
        FrameLayout layout = (FrameLayout)findViewById(R.id.content_frame);
        layout.addView(currentView);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass the configuration change to the drawer toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        boolean keyEventHandled = false;
        // The hardware search key opens advanced search and reports the event as handled; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            keyEventHandled = true;
            Intent intent = new Intent(this, MarmitonAdvancedSearchActivity.class);
            this.pushIntentWithAnimation(intent, 0, 0);
        } else {
            keyEventHandled = super.onKeyUp(keyCode, event);
        }
        return keyEventHandled;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does back leave the
        // screen.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAuthentificationSucceeded() {
        // If the user is not yet authenticated, the application starts sign-in with this activity
        // as the listener instead of navigating.
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            Intent i = null;
            // COOKBOOK opens the cookbook with a title extra, SHOPPING_LIST opens the shopping
            // list, and ACCOUNT hands over to startMyAccountActivity.
            switch (signInForState) {
                case COOKBOOK: {
                    i = new Intent(DrawerActivity.this, CookbookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("recipes_list_title", getString(R.string.activity_cookbook_title));
                    i.putExtras(bundle);
                }
                break;
                case SHOPPING_LIST:
                    i = new Intent(DrawerActivity.this, ShoppingListActivity.class);
                    break;
                case ACCOUNT:
                    // ACCOUNT returns before the reset below, so signInForState is cleared here.
                    signInForState = SignInForEnum.NONE;
                    startMyAccountActivity();
                    return;
                case NONE:
                default:
                    break;
            }

            pushIntentWithAnimation(i, 0, 0);

            // The target is cleared after navigating so a later sign-in does not reopen the same
            // screen.
            signInForState = SignInForEnum.NONE;
        } else {
            MarmitonApplication.getInstance().startSignInActivity(this, this);
        }
    }

    /**
     * Stores the target and sets startActivityForResult so the return is flagged in onResume, then
     * opens SignInActivity with request code 5, the code that onActivityResult matches.
     */
    public void startSignInActivity(SignInForEnum signInForState) {
        this.signInForState = signInForState;
        startActivityForResult = true;

        Intent i = new Intent(DrawerActivity.this, SignInActivity.class);
        startActivityForResult(i, 5);
        overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);

    }

    /**
     * Authenticated users go straight to the account edit screen; others sign in first with
     * ACCOUNT as the target, after which onActivityResult or onAuthentificationSucceeded calls
     * this method again.
     */
    public void startMyAccountActivity() {
        if (!MarmitonApplication.getInstance().isAuthenticate()) {
            startSignInActivity(SignInForEnum.ACCOUNT);
        } else {
            // Activity Account
            startActivityForResult = true;
            Intent i = new Intent(this, MarmitonAccountActivity.class);
            Bundle bundle = new Bundle();
            // The current user and the edit state name are passed as extras to the account screen.
            bundle.putParcelable("user", MarmitonApplication.getInstance().getUser_2());
            bundle.putString("state", MarmitonAccountActivity.MarmitonAccountState.MARMITON_ACCOUNT_EDIT.name());
            i.putExtras(bundle);
            startActivity(i);
            overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5, the sign-in screen, is handled here; a result other than RESULT_OK
        // leaves signInForState as it was.
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    Intent i = null;
                    switch (signInForState) {
                        case COOKBOOK: {
                            i = new Intent(DrawerActivity.this, CookbookActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("recipes_list_title", getString(R.string.activity_cookbook_title));
                            i.putExtras(bundle);
                        }
                        break;
                        case SHOPPING_LIST:
                            i = new Intent(DrawerActivity.this, ShoppingListActivity.class);
                            break;
                        // Same early return as in onAuthentificationSucceeded, so the target is
                        // cleared before startMyAccountActivity.
                        case ACCOUNT:
                            signInForState = SignInForEnum.NONE;
                            startMyAccountActivity();
                            return;
                        case NONE:
                        default:
                            break;
                    }

                    pushIntentWithAnimation(i, 0, 0);
                    signInForState = SignInForEnum.NONE;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The null check allows this to be called before setContentView has created the layout.
     */
    public void closeDrawer(int gravity) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(gravity);
        }
    }

    @Override
    public void setTitle(int title) {
        // Both setTitle overloads send the title to the support action bar rather than to the
        // window title.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * ACCOUNT and COOKBOOK also set startActivityForResult, so the next onResume treats it as a
     * return from a launched screen; SHOPPING_LIST and NONE leave the flag unchanged.
     */
    public void setSignInForState(SignInForEnum signInForState) {
        this.signInForState = signInForState;

        if (signInForState == SignInForEnum.ACCOUNT || signInForState == SignInForEnum.COOKBOOK) {
            startActivityForResult = true;
        }
    }

    /**
     * Lets callers set or clear the flag that the next onResume reads.
     */
    public void setStartActivityForResult(boolean startActivityForResult) {
        this.startActivityForResult = startActivityForResult;
    }
}
