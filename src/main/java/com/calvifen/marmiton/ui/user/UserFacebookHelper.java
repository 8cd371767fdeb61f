package com.calvifen.marmiton.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;

import com.calvifen.marmiton.base.Constants;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFacebookHelper {

  private static final String TAG = "UserFacebookHelper";

  /**
   * {@link WeakReference} providing the {@link UserFacebookHelper.FacebookListener} to notify when
   * information is received from Facebook.
   */
  private WeakReference<FacebookListener> facebookListenerReference;

  /**
   * {@link WeakReference} providing the {@link com.calvifen.marmiton.base.helper.ErrorManager.ErrorListener}.
   */
  private WeakReference<ErrorManager.ErrorListener> errorListenerReference;

  /**
   * To receive the important events of loging from the login screen of facebook.
   */
  private CallbackManager callbackManager;

  /**
   * To receive the profile of the retrieved and logged in user.
   */
  private Profile facebookProfile;

  /**
   * To get the full user profile when it's not yet provided by the {@link Profile#getCurrentProfile()}
   * method.
   */
  private ProfileTracker mProfileTracker;

  /**
   * Listeners are held weakly, so this helper never keeps them alive. Callbacks whose listener has
   * been collected are dropped silently. The SDK is initialized at most once per process.
   */
  public UserFacebookHelper(Context context, FacebookListener facebookListener, ErrorManager.ErrorListener errorListener) {
    this.facebookListenerReference = new WeakReference<>(facebookListener);
    this.errorListenerReference = new WeakReference<>(errorListener);
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }
  }

  /**
   * Must run before onActivityResultFacebook, which relies on the callbackManager created here.
   */
  public void onCreateFacebook() {
    // Initialize the callbackManager
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // Right after login the profile may not be loaded yet. In that case a tracker waits
            // for it and reports the user once it arrives.
            if(Profile.getCurrentProfile() == null) {
              mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                  // Stops after the first change, so onFacebookConnected fires once per login.
                  mProfileTracker.stopTracking();
                  FacebookListener facebookListener = facebookListenerReference.get();
                  if (facebookListener != null) {
                    facebookProfile = currentProfile;
                    // The Facebook id must be numeric, or Long.valueOf throws
                    // NumberFormatException.
                    facebookListener.onFacebookConnected(Long.valueOf(facebookProfile.getId()));
                  }
                }
              };
            } else {
              facebookProfile = Profile.getCurrentProfile();
              FacebookListener facebookListener = facebookListenerReference.get();
              if (facebookListener != null) {
                facebookListener.onFacebookConnected(Long.valueOf(facebookProfile.getId()));
              }
            }
          }

          @Override
          public void onCancel() {
            ErrorManager.ErrorListener errorListener = errorListenerReference.get();
            if (errorListener != null) {
              // Facebook login cancelled
              errorListener.showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_FAIL_CANCEL | ErrorManager.ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK);
            }
          }

          @Override
          public void onError(FacebookException e) {
            Log.e(TAG, "Facebook onError");
            Log.e(TAG, Log.getStackTraceString(e));
            ErrorManager.ErrorListener errorListener = errorListenerReference.get();
            if (errorListener != null) {
              // Facebook login error
              errorListener.showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK);
            }
          }
        });
  }

  /**
   * A null fragment, for example one already collected behind the weak reference, is ignored.
   */
  public void startLoginFacebookActivity(Fragment fragment) {
    if (fragment != null) {
      LoginManager.getInstance().logInWithReadPermissions(fragment, Constants.FACEBOOK_PERMISSIONS);
    }
  }

  /**
   * Forwards every result, and the Facebook SDK ignores request codes that are not its own.
   */
  public void onActivityResultFacebook(int requestCode, int resultCode, Intent data) {
    // This is for the Facebook callbacks.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The click listener holds the fragment weakly, so the button does not keep a destroyed fragment
   * alive.
   */
  void setupFacebookButton(Fragment fragment, AppCompatTextView facebookButton) {
    // Weak reference to avoid memory leaks
    final WeakReference<Fragment> fragmentReference = new WeakReference<>(fragment);
    if (facebookButton != null) {
      facebookButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startLoginFacebookActivity(fragmentReference.get());
        }
      });
    }
  }

  /**
   * Only valid after a successful login has set facebookProfile. With a null context only "pseudo"
   * is filled. Missing "email" or "gender" in the response just leaves that key out. Each run of
   * whitespace in the name becomes one underscore, e.g. "Jean  Paul Dupont" -> "Jean_Paul_Dupont".
   */
  HashMap<String, String> generateUserInfo(Context context, JSONObject response) {
    HashMap<String, String> params = new HashMap<>();

    // Pseudo
    params.put("pseudo", facebookProfile.getName().replaceAll("\\s+", "_"));

    if (context != null) {
      // Picture
      int facebookPictureSize = context.getResources().getDimensionPixelSize(R.dimen.com_facebook_profilepictureview_preset_size_large);
      params.put("picture", facebookProfile.getProfilePictureUri(facebookPictureSize, facebookPictureSize).toString());

      // Family name
      params.put("family_name", facebookProfile.getLastName());

      // Email & Gender
      if (response != null) {
        // Email
        try {
          params.put("email", response.getString("email"));
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // Gender
        try {
          params.put("gender", response.getString("gender"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // First name
      params.put("first_name", facebookProfile.getFirstName());

      // Facebook Id
      params.put("social_netword_id", facebookProfile.getId());
    }
    return params;
  }

  /**
   * The public interface onto which can be notified when an important event related to this
   * helper occurred.
   */
  public interface FacebookListener {

    /**
     * Event notifying that the {@link Profile} of the retrieved and logged user from the Facebook
     * service has been retrieved.
     *
     * @param id the id of the Facebook user.
     */
    void onFacebookConnected(long id);
  }
}
