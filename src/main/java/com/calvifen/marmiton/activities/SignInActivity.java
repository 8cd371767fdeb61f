/*
 * Runs the sign-in screen, which signs the user in either with a pseudo and password or through
 * Facebook, then returns RESULT_OK to the caller. The password path runs a BooleanRequestTask to
 * check the credentials, and on success a UserInfoTask to fetch the profile. The Facebook path
 * opens a session, reacts to it in onSessionStateChange, asks the Graph API for the current user,
 * then runs a UserInfoTask keyed on the Facebook id. Both paths end in finishNotifyingPlyce, which
 * saves the pseudo and closes the screen. The two paths share progressDialog and
 * facebookLoadingDialog, and a non-null facebookLoadingDialog is how UserInfoTask tells that it
 * serves the Facebook path.
 */
package com.calvifen.marmiton.activities;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;
import com.calvifen.common.task.RequestTask;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.old.activities.MarmitonAccountActivity;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.MarmitonDialogBuilder;
import com.calvifen.marmiton.util.SmartHelper;
import com.calvifen.marmiton.util.UrlGenerator;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four views wired in onCreate, and as the analytics listener
 * whose getScreen and getCustomDimensions describe this screen.
 */
public class SignInActivity extends DrawerActivity implements View.OnClickListener, GoogleAnalyticsListener {

	/**
	 * Created only when onCreate builds the form; it must receive every lifecycle call so the
	 * Facebook SDK can follow the session.
	 */
	protected UiLifecycleHelper uiHelper;
	protected EditText pseudoEditText, passwordEditText;
	/**
	 * Kept in a field so that logout can cancel a login request that is still running.
	 */
	private BooleanRequestTask loginRequestTask;
	private ProgressDialog progressDialog;
	/**
	 * Set only by the Facebook button, so that onSessionStateChange starts a login only when the
	 * user asked for one, not whenever an already open session is reported.
	 */
	protected boolean pushFacebookButton = false;
	/**
	 * Besides showing progress, a non-null value marks the running UserInfoTask as part of the
	 * Facebook path; it is reset to null wherever the dialog is dismissed.
	 */
	protected ProgressDialog facebookLoadingDialog;

	/**
	 * Routes every Facebook session change, whether from uiHelper or from openActiveSession, into
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		// A user who is already authenticated and has a Plyce id leaves at once, with no views set
		// up; uiHelper then stays null.
		if(MarmitonApplication.getInstance().isAuthenticate() && MarmitonApplication.getInstance().getUser_2().getPlyceId() != null)
			finishNotifyingPlyce(MarmitonApplication.getInstance().getUser_2());
		else{
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);

			setTitle(R.string.app_name_bis);
			// Fills the form from the values saved after the last sign-in; finishNotifyingPlyce
			// stores the pseudo and removes the password.
			SharedPreferences localPreferences = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);

			String lastPseudo = localPreferences.getString("sign_in_pseudo", "");
			String lastPassword = localPreferences.getString("sign_in_password", "");

			pseudoEditText = (EditText) findViewById(R.id.sign_in_pseudo_edittext);
			pseudoEditText.setText(lastPseudo);

			passwordEditText = (EditText) findViewById(R.id.sign_in_password_edittext);
			passwordEditText.setText(lastPassword);
			passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// IME_NULL covers the Enter key of a hardware keyboard. The form is submitted
					// only when both fields are non-empty, and returning false lets the default
					// editor handling go on.
					if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) { 
						if(!passwordEditText.getText().toString().equalsIgnoreCase("") &&
								pseudoEditText != null && !pseudoEditText.getText().toString().equalsIgnoreCase("")) {
							signInWithMarmitonAccount();
						}
					}
					return false;
				}
			});

			SmartHelper.createDefaultSmart("384652");

			setGoogleAnalyticsListener(this);

			TextView lostPasswordText = (TextView)findViewById(R.id.text_lost_password);
			lostPasswordText.setOnClickListener(this);

			Button signInMarmitonButton = (Button) findViewById(R.id.sign_in_marmiton_button);
			signInMarmitonButton.setOnClickListener(this);

			Button connectionWithMarmitonButton = (Button)findViewById(R.id.connection_with_marmiton_button);
			connectionWithMarmitonButton.setOnClickListener(this);

			Button connectionWithFacebookButton  = (Button)findViewById(R.id.connection_with_facebook_button);
			connectionWithFacebookButton.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {

		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = MConfig.getInstance(this).createSession(this);
		// Only opened or closed sessions are replayed here, and pushFacebookButton still keeps a
		// replayed OPENED state from starting a login the user did not ask for.
		if (session != null &&
				(session.isOpened() || session.isClosed()) ) {
			onSessionStateChange(session, session.getState(), null);
		}

		super.onResume();
		uiHelper.onResume();

		Intent intent = getIntent();
		// Removing messageID and fromPush makes both tests false on later resumes, so one launch
		// from a notification is reported only once.
		if(intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))){
			AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext() , getString(R.string.auf_notification_signin), null);
			intent.removeExtra("messageID");
			intent.removeExtra("fromPush");
		}
		// deeplink is inherited from DrawerActivity; only links that start with this app's scheme
		// are reported.
		if(deeplink != null && deeplink.startsWith(getString(R.string.deeplink_scheme))){
			AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check covers the early finish in onCreate, where uiHelper is never created.
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A menu item other than close is passed to the parent, whose answer is returned.
		boolean hasClickOnKnownButton = true;

		switch (item.getItemId()) {
		case R.id.menu_close:
			finish();
			break;

		default:
			hasClickOnKnownButton = super.onOptionsItemSelected(item);
		}
		return hasClickOnKnownButton;
	}	

	private void onClickMarmitonAccountButton() {
		LinearLayout authenticateLayout = (LinearLayout)findViewById(R.id.sign_in_authenticate_layout);
		LinearLayout createAccountLayout = (LinearLayout)findViewById(R.id.sign_in_create_account_layout);
		if(authenticateLayout != null && createAccountLayout != null) {
			// Toggles the two panels: whichever panel is visible is hidden and the other is shown,
			// then the panel just shown fades in.
			boolean isAuthenticateLayout = authenticateLayout.getVisibility() == View.VISIBLE ? true : false;
			createAccountLayout.setVisibility(isAuthenticateLayout ? View.VISIBLE : View.GONE);
			authenticateLayout.setVisibility(isAuthenticateLayout ? View.GONE : View.VISIBLE);

			AnimationSet set = new AnimationSet(true);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			set.addAnimation(animation);

			// The 500 ms fade is given to each child in turn, each starting a quarter of that
			// duration after the one before.
			LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
			if(isAuthenticateLayout) {
				createAccountLayout.clearAnimation();
				createAccountLayout.setLayoutAnimation(controller);
				createAccountLayout.startAnimation(animation);
			}
			else{
				authenticateLayout.clearAnimation();
				authenticateLayout.setLayoutAnimation(controller);
				authenticateLayout.startAnimation(animation);
			}
		}
	}

	private void onClickFacebookAccountButton () {

		AnalyticsTracker.sendEvent(this, "authentication-action", "authenticate-w-facebook", "authentication");

		this.pushFacebookButton = true;
		// start Facebook Login
		Session session = MConfig.getInstance(this).createSession(this);
		MarmitonApplication app = (MarmitonApplication)getApplication();
		// A signed-in Facebook user with an open session gets the session closed instead of a new
		// login; the callback acts only on OPENED, so closing starts no request.
		if (session != null && session.isOpened() && app != null && app.getUser_2() != null && app.getUser_2().isUserFacebook()) {
			session.closeAndClearTokenInformation();
		} else {
			openFacebookSession();
		}
	}

	private void signInWithMarmitonAccount() {

		final String pseudo = pseudoEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		URL url = UrlGenerator.getSignIn(pseudo, password);

		// Indeterminate and not cancelable by the user; it is closed by onError, by the error
		// branch of UserInfoTask or by finishNotifyingPlyce.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), true);
		// A successful credential check leads to a second request that fetches the profile with
		// the same pseudo and password. The user built from the credentials goes along, so
		// UserInfoTask can fall back on it.
		loginRequestTask = new BooleanRequestTask(this, new BooleanRequestTaskListener() {

			@Override
			public void onSuccess(RequestTask task) {
				MarmitonUser user = new MarmitonUser(pseudo, password);
				URL url = UrlGenerator.getUser(pseudo, password);
				UserInfoTask userInfoTask = new UserInfoTask();
				userInfoTask.execute(url, user);
			}

			@Override
			public void onError(RequestTask task) {
				if(progressDialog != null) {
					progressDialog.cancel();
				}
				// Cancels the request and clears the application's user, so that a failed attempt
				// leaves nobody signed in.
				logout();
				showErrorDialog();
			}
		}, url, null, null);
		loginRequestTask.execute();

		AnalyticsTracker.sendEvent(this, "authentication-action", "authenticate-w-marmiton", "authentication");
	}

	/**
	 * Also reached from onCreate for an authenticated user, where progressDialog is still null.
	 */
	private void finishNotifyingPlyce(MarmitonUser user){
		if(progressDialog != null) {
			progressDialog.cancel();
		}

		SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sign_in_pseudo", user.getPseudo());
		// Only the pseudo is kept for the next visit; any saved password is removed.
		editor.remove("sign_in_password");
		editor.apply();

		Intent i = new Intent();

		Toast.makeText(this, R.string.notification_connnection, Toast.LENGTH_SHORT).show();

		// The caller receives RESULT_OK with an empty Intent; the signed-in user is read from the
		// application, not from the result.
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
	}

	private void showErrorDialog() {

		// Retry only closes the dialog, leaving the form as it was; the other button opens account
		// creation.
		MarmitonDialogBuilder alert = new MarmitonDialogBuilder(this);
		alert.setMessage(getString(R.string.login_password_error))
		.setCancelable(true)
		.setTitle(getString(R.string.connection))
		.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton(getString(R.string.create_an_account), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent i = new Intent(SignInActivity.this, MarmitonAccountActivity.class);
				i.putExtra("state", MarmitonAccountActivity.MarmitonAccountState.MARMITON_ACCOUNT_CREATION.name());
				MCommon.pushIntentWithAnimation(SignInActivity.this, i, R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
			}
		});
		alert.show();
	}

	protected void logout() {
		if(loginRequestTask != null) {
			loginRequestTask.cancel(true);
			loginRequestTask = null;
		}
		MarmitonApplication.getInstance().setUser(null);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Leaving by the back key reports RESULT_CANCELED and clears any user set during this
		// screen.
		setResult(RESULT_CANCELED, new Intent());
		overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);

		MarmitonApplication.getInstance().setUser(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// The flag is cleared first, so that later OPENED reports, such as the one replayed in
		// onResume, do not start a second lookup.
		if (state.equals(SessionState.OPENED) && this.pushFacebookButton) {
			this.pushFacebookButton = false;

			// show already displays the dialog; the calls after it only make it cancelable and
			// show the same dialog again.
			facebookLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false);
			facebookLoadingDialog.setCancelable(true);
			facebookLoadingDialog.show();

			// The Graph user map becomes a MarmitonUser, whose Facebook id selects the account to
			// fetch; a null user ends the flow with a toast.
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {  
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						Map<String, Object> mapUser = user.asMap();
						MarmitonUser mUser = new MarmitonUser(mapUser);
						URL url = UrlGenerator.getUser(mUser.getIdFacebook());
						UserInfoTask userInfoTask = new UserInfoTask();
						userInfoTask.execute(url, mUser);
					} else {
						if (facebookLoadingDialog != null) {
							facebookLoadingDialog.dismiss();
							facebookLoadingDialog = null;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.facebook_action_impossible), Toast.LENGTH_LONG).show();
					}
				}
			});
			request.executeAsync();

			// An exception reported with the OPENED state closes the dialog, though the Graph
			// request has already been sent.
			if (exception != null && facebookLoadingDialog != null) {
				facebookLoadingDialog.dismiss();
				facebookLoadingDialog = null;
			}
		}
	}

	/**
	 * Takes two parameters, the URL to fetch at index 0 and the fallback MarmitonUser at index 1.
	 * The network work runs in doInBackground and the result is handled in onPostExecute through
	 * the two fields.
	 */
	private class UserInfoTask extends AsyncTask<Object, Void, Void> {

		protected JSONObject jsonServerResponse = null;
		private MarmitonUser user = null;

		@Override
		protected Void doInBackground(Object... objects) {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(objects[0].toString());
			user = (MarmitonUser)objects[1];
			try {
				HttpResponse httpResponse = client.execute(httpGet); 
				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode(); 
				// Only an HTTP 200 body is parsed; any other status, or any exception while
				// reading or parsing, leaves jsonServerResponse null.
				if (statusCode == HttpURLConnection.HTTP_OK) { 
					HttpEntity entity = httpResponse.getEntity(); 
					InputStream content = entity.getContent(); 
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));
					try {
						String line;
						while ((line = reader.readLine()) != null) { 
							// Lines are joined without separators, which is enough for JSON, where
							// line breaks only separate tokens.
							builder.append(line); 
						}
					} finally {
						reader.close();
					}
					jsonServerResponse = new JSONObject(builder.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shut down in finally so that the client's connections are released on both the
				// success and the failure path.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The expected shape is {"data":{"items":[...]}}; only the first item is used, and an
			// empty array counts as no account.
			if(jsonServerResponse != null) {
				try {
					if(jsonServerResponse.has("data")) {
						JSONObject dataJSON = jsonServerResponse.getJSONObject("data");
						if(dataJSON != null && dataJSON.has("items")) {
							JSONArray jsonArray = dataJSON.getJSONArray("items");
							if(jsonArray != null && jsonArray.length() > 0) {
								JSONObject jsonUser = jsonArray.getJSONObject(0);
								MarmitonUser mUser = new MarmitonUser(jsonUser);
								String loginOrigin = getString(R.string.auf_login_marmiton);

								// The user is marked as a Facebook user exactly when the Facebook
								// loading dialog is still open.
								mUser.setUserFacebook(facebookLoadingDialog != null);

								MarmitonApplication app = (MarmitonApplication)getApplication();
								if(app != null) {
									app. setUser(mUser);
								}

								if (facebookLoadingDialog != null) {
									facebookLoadingDialog.dismiss();
									facebookLoadingDialog = null;
									// loginOrigin starts as the Marmiton origin and switches to
									// Facebook here, so onLogin reports how the user signed in.
									loginOrigin = getString(R.string.auf_login_facebook);
								}

								finishNotifyingPlyce(mUser);

								AnalyticsManager.getInstance().onLogin(getApplicationContext(), loginOrigin);
								return;
							}
						}
					}

					// No account found: offer to create one
					if(facebookLoadingDialog != null){
						facebookLoadingDialog.dismiss();
						facebookLoadingDialog = null;
					} else {
						// On the password path the credentials were accepted but no profile was
						// found, so the error dialog is shown and nothing is stored.
						if(progressDialog != null) {
							progressDialog.cancel();
						}
						showErrorDialog();
						return;
					}

					// Reached only on the Facebook path. The dialog cannot be cancelled, and OK
					// opens account creation with the Facebook user passed as a Parcelable under
					// "user".
					AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
					builder.setMessage(R.string.no_account_for_facebook_id)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AnalyticsTracker.sendEvent(SignInActivity.this, "create-account-action", "create-w-facebook", "create-account");

							Intent i = new Intent(SignInActivity.this, MarmitonAccountActivity.class);
							Bundle b = new Bundle();
							b.putParcelable("user", user);
							b.putString("state", MarmitonAccountActivity.MarmitonAccountState.MARMITON_ACCOUNT_CREATION.name());
							i.putExtras(b);
							pushIntentWithAnimation(i, R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
						}
					});
					builder.create().show();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (facebookLoadingDialog != null) {
				// The Facebook user's account could not be fetched (no network or an error status): nobody is signed in.
				facebookLoadingDialog.dismiss();
				facebookLoadingDialog = null;
				Toast.makeText(getApplicationContext(), getString(R.string.facebook_action_impossible), Toast.LENGTH_LONG).show();
				return;
			}

			// Reached when the response could not be read on the password path, or on a
			// JSONException. The user built from the credentials is stored and the screen finishes
			// as signed in.
			MarmitonApplication app = (MarmitonApplication)getApplication();
			if(app != null) {
				app. setUser(user);
			}

			finishNotifyingPlyce(user);
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.text_lost_password:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			final View viewAlert = getLayoutInflater().inflate(R.layout.activity_sign_in_lost_password, null);
			ad.setView(viewAlert);
			ad.setPositiveButton(R.string.global_ok, null);
			ad.setNegativeButton(R.string.global_cancel, null);
			ad.setTitle(R.string.app_name);
			ad.setIcon(R.drawable.icon);
			ad.setCancelable(true);
			final AlertDialog dialog = ad.create(); 
			dialog.show();
			// BUTTON1 is the positive button. Its listener is replaced after show so that a tap no
			// longer closes the dialog at once; the dialog stays open until onSuccess dismisses
			// it.
			dialog.getButton(AlertDialog.BUTTON1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						viewAlert.findViewById(R.id.progressbar_loading).setVisibility(View.VISIBLE);
						viewAlert.findViewById(R.id.text_error).setVisibility(View.INVISIBLE);
						// The address typed in the dialog is turned into the reset URL. A
						// malformed URL is only printed, and the dialog stays as it is.
						URL url = new URL(UrlGenerator.getLostPassword(((EditText)viewAlert.findViewById(R.id.edittext_email)).getText().toString()));
						BooleanRequestTask brt = new BooleanRequestTask(SignInActivity.this, new BooleanRequestTaskListener() {
							@Override
							public void onSuccess(RequestTask task) {
								dialog.dismiss();
							}
							@Override
							public void onError(RequestTask task) {
								// On failure the spinner is hidden and the error text shown, so
								// the user can correct the address and press OK again.
								viewAlert.findViewById(R.id.progressbar_loading).setVisibility(View.INVISIBLE);
								viewAlert.findViewById(R.id.text_error).setVisibility(View.VISIBLE);
							}
						}, url, getString(R.string.activity_sign_in_lost_password_success), null);
						brt.execute(null, null, null);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.sign_in_marmiton_button:
			signInWithMarmitonAccount();
			break;
		case R.id.connection_with_marmiton_button:
			onClickMarmitonAccountButton();
			break;
		case R.id.connection_with_facebook_button:
			onClickFacebookAccountButton();
			break;
		}
	}

	@Override
	public HashMap<Integer, String> getCustomDimensions() {
		// No custom dimensions are sent for this screen; getScreen supplies the screen name
		// "authentication".
		return null;
	}

	@Override
	public String getScreen() {
		return "authentication";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on is needed so the Facebook login started in openFacebookSession can
		// finish and reach the callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}	

	// Method to handle Facebook Login

	protected void openFacebookSession() {
		// Passing true lets the SDK show its login UI; the outcome arrives later through callback,
		// and a null session means no login could start.
		Session session = Session.openActiveSession(this, true, callback);
		if (session == null) { 
			Toast.makeText(getApplicationContext(), getString(R.string.facebook_action_impossible), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens account creation the same way as the error dialog's create-account button.
	 */
	public void onClickCreateAccountButton(View v){
		Intent i = new Intent(this, MarmitonAccountActivity.class);
		i.putExtra("state", MarmitonAccountActivity.MarmitonAccountState.MARMITON_ACCOUNT_CREATION.name());
		MCommon.pushIntentWithAnimation(this, i, R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
	}
}
