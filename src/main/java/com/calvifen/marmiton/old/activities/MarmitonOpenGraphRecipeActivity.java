/*
 * Lets the user publish a recipe to Facebook Open Graph as "cooked" or "wish to cook", with an
 * optional comment and photo, and optionally uploads the photo to the Marmiton server as well.
 * onCreate reads the action and recipe from the launching intent and sets up the form.
 * onPushButton collects the form and prepares the Marmiton upload task, then handleOpenGraphAction
 * gets an open session with publish permissions. It then uploads any photo to Facebook, posts the
 * action through computeFacebookAction, and lets onPostActionResponse add the comment. The
 * uploadedOnMarmiton and uploadedOnFacebook flags, the task fields and the shared progressDialog
 * tie these callbacks together, and manageOnClose finishes the screen once every needed upload has
 * succeeded.
 */
package com.calvifen.marmiton.old.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.component.MarmitonActivity;
import com.calvifen.marmiton.old.datas.FacebookAction;
import com.calvifen.marmiton.old.datas.PostResponse;
import com.calvifen.marmiton.util.Constant;
import com.calvifen.marmiton.util.UrlGenerator;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MarmitonOpenGraphRecipeActivity extends MarmitonActivity {

	/**
	 * Tags which Graph request produced a response, so handleError and onPostActionResponse can
	 * choose the analytics event and decide whether to reset uploadedOnFacebook.
	 */
	public enum FacebookState {
		FACEBOOK_PHOTO, FACEBOOK_ACTION, FACEBOOK_COMMENT
	};

	/**
	 * Intent extra whose value is matched case-insensitively against the FacebookAction constant
	 * names in onCreate.
	 */
	public static final String FACEBOOK_ACTION_KEY = "facebookAction";
	public static final String RECIPE_URL_KEY = "recipeURL";

    private UiLifecycleHelper uiHelper;

	protected FacebookAction action = FacebookAction.NONE;
	protected String recipeURL = null;
	protected CheckBox checkBox = null;
	protected LinearLayout checkBoxLayout = null;
	protected LinearLayout photoLayout = null;
	protected Button actionButton = null;
	protected ImageButton photoButton = null;
	protected ImageButton deletePhotoButton = null;
	protected EditText editText = null;

	/**
	 * Set when permissions are requested, so that tokenUpdated resumes publishing once the grant
	 * comes back through the status callback.
	 */
	private boolean pendingOpenGraphAction = false;
	private ProgressDialog progressDialog = null;
	protected StatusCallback facebookStatusCallback = null;
	/**
	 * Makes the status callback ignore the next OPENED state, which comes from reopening the
	 * cached session in requestPublishPermissions rather than from a fresh login.
	 */
	protected boolean comeFromOpenActiveSessionFromCache = false;
	protected String extraText = null;
	protected Uri pictureUri = null;
	protected boolean sharePictureOnMarmiton = false;
	protected String recipeID = null;
	/**
	 * uploadedOnMarmiton and uploadedOnFacebook must both be true before manageOnClose finishes a
	 * screen that holds a picture; uploadedOnMarmiton starts true whenever nothing is to be sent
	 * to Marmiton.
	 */
	protected boolean uploadedOnMarmiton = false;
	protected boolean uploadedOnFacebook = false;
	protected AlertDialog alertDialog = null;
	protected String pictureFilename = null;
	/**
	 * True when the picture came from the gallery, false for the camera; manageValidationClose
	 * deletes the file only in the camera case, because only that file was created by this screen.
	 */
	protected boolean pictureOrCam = false;
	/**
	 * Once true, the comment has been (or is being) posted, so a later success response does not
	 * post it again or show the confirmation toast again.
	 */
	protected boolean addComment = false;
	/**
	 * Picture URL built from the Facebook photo id; once set, a retry skips re-uploading the
	 * photo.
	 */
	protected String urlOnFacebook = null;

	/**
	 * Each task field is null when its task is not running; marmitonTask's completion checks
	 * facebookTask == null, and onDestroy cancels whatever is still set.
	 */
	protected AsyncTask<Void, Void, Response> facebookTask = null;
	protected AsyncTask<URL, Void, Void> marmitonTask = null;
	protected RequestAsyncTask uploadPhotoTask = null;
	protected Handler handler = null;

    /**
     * Back consumes the key: it records a cancel event that depends on the action, then closes
     * with the slide-up animation instead of the default transition.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == FacebookAction.COOK) {
                AnalyticsTracker.sendEvent(this,
                        "did-it-action",
                        "did-it-cancelled",
                        "facebook-publish");
            } else {
                AnalyticsTracker.sendEvent(this,
                        "wish-to-action",
                        "wish-to-cancelled",
                        "facebook-publish");
            }
            finish();
            this.overridePendingTransition(R.anim.push_from_top_in,
                    R.anim.push_from_top_out);
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The helper receives the activity lifecycle calls below and Facebook activity results
        // from onActivityResult.
        uiHelper = new UiLifecycleHelper(this, facebookStatusCallback);
        uiHelper.onCreate(savedInstanceState);

		// positionne les éléments graphiques.
		setContentView(R.layout.recipe_opengraph_action);

		// récupère l'action facebook à effectuer
		Intent intent = getIntent();
		// If the extra is missing or matches no constant, action stays NONE, and
		// handleOpenGraphAction then does nothing after opening the session.
		String facebookAction = intent.getStringExtra(FACEBOOK_ACTION_KEY);
		FacebookAction[] actions = FacebookAction.values();
		for (FacebookAction actionItem : actions) {
			if (actionItem.toString().equalsIgnoreCase(facebookAction)) {
				action = actionItem;
				break;
			}
		}

		// seule l'action COOK envoie une photo sur marmiton
		uploadedOnMarmiton = false;
		uploadedOnFacebook = false;
		// Marking the Marmiton upload as done for every action except COOK keeps manageOnClose
		// from waiting on an upload that never starts.
		if (action != FacebookAction.COOK) {
			uploadedOnMarmiton = true;
		}

		getSupportActionBar();
		// title
		setTitle(getString(com.calvifen.common.R.string.app_name));

		recipeURL = intent.getStringExtra(RECIPE_URL_KEY);
		// A missing recipe id becomes "0", which handleOpenGraphAction later parses back into the
		// Marmiton upload URL.
		recipeID = String.valueOf(intent.getIntExtra(Constant.RECIPE_ID_KEY, 0));
		handler = new Handler();

		checkBox = (CheckBox) findViewById(R.id.linear_layout_opengraph_action_checkBox);
		checkBoxLayout = (LinearLayout) findViewById(R.id.linear_layout_opengraph_action_publish_on_marmiton);
		photoLayout = (LinearLayout) findViewById(R.id.linear_layout_opengraph_action_add_photo);
		editText = (EditText) findViewById(R.id.linear_layout_opengraph_action_editText);
		actionButton = (Button) findViewById(R.id.linear_layout_opengraph_action_button);
		photoButton = (ImageButton) findViewById(R.id.linear_layout_opengraph_action_add_photo_button);
		deletePhotoButton = (ImageButton) findViewById(R.id.linear_layout_opengraph_action_delete_photo_button);

		// gère l'interface utilisateur
		if (action == FacebookAction.FANCY) {
			checkBoxLayout.setVisibility(View.GONE);
			photoLayout.setVisibility(View.GONE);
			actionButton.setText(getString(R.string.recipe_i_want_do_it));
		} else {
			actionButton.setText(getString(R.string.recipe_i_did_it));
		}

		// init facebook.
		facebookStatusCallback = new StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session != null && session.isOpened()) {
					// OPENED_TOKEN_UPDATED arrives after a permission grant; publishing resumes
					// only for COOK or FANCY, and only if a request was pending.
					if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						if (action == FacebookAction.COOK
								|| action == FacebookAction.FANCY) {
							tokenUpdated(); // called after
											// Session.requestNewPublishPermissions()
											// or Session.reauthorize()
						}
					} else if (state.equals(SessionState.OPENED)) {

						// called after
						// Session.openActiveSession() leads to the authorize
						// activity being hidden
						// and the main activity being brought back up.
						if (exception != null) {
							Toast.makeText(MarmitonOpenGraphRecipeActivity.this, R.string.error_facebook_permission, Toast.LENGTH_SHORT).show();
						} else if (action == FacebookAction.COOK
								|| action == FacebookAction.FANCY) {
							// The flag is consumed here, so only the first OPENED state after a
							// cache reopen is skipped.
							if (comeFromOpenActiveSessionFromCache) {
								// nothing to do
								comeFromOpenActiveSessionFromCache = false;
							} else {
								handleOpenGraphAction();
							}
						}
					}
				}
			}

		};
	}

	/**
	 * Turns a Graph error into a user message chosen by its category, falling back to a default
	 * text when there is no error object, then clears the spinner and shows the message as a long
	 * toast.
	 */
	private void handleError(FacebookRequestError error,
			FacebookState facebookState) {
		if (facebookState == FacebookState.FACEBOOK_COMMENT) {
			// not mandatory : user can post a recipe without comment !
			uploadedOnFacebook = false; // reinit if send again
		}

		String dialogBody;
		if (error == null) {
			dialogBody = getString(R.string.error_dialog_default_text);
		} else {
			switch (error.getCategory()) {
			case AUTHENTICATION_RETRY:
				// tell the user what happened by getting the message id
				String userAction = (error.shouldNotifyUser()) ? "" : getString(error.getUserActionMessageId());
				dialogBody = getString(R.string.error_authentication_retry, userAction);
				break;

			case AUTHENTICATION_REOPEN_SESSION:
				dialogBody = getString(R.string.error_authentication_reopen);
				break;

			case PERMISSION:
				dialogBody = getString(R.string.error_permission);
				break;

			case SERVER:
			case THROTTLING:
				// this is usually temporary, ask the user to try again
				dialogBody = getString(R.string.error_server);
				break;

			case BAD_REQUEST:
				dialogBody = getString(R.string.error_bad_request,
						error.getErrorMessage());
				break;

			case OTHER:
			default:
				// an unknown issue occurred, this could be a code error, or
				// a server side issue
				dialogBody = getString(R.string.error_unknown,
						error.getErrorMessage());
				break;
			}
		}

		// The spinner is dismissed here because an error ends the whole chain; no later callback
		// would remove it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		Toast.makeText(MarmitonOpenGraphRecipeActivity.this, dialogBody,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Forgets the current picture. For a camera shot, the file written to external storage is
	 * deleted first. With reloadData true, the same source (camera or gallery) is reopened so the
	 * user can pick again.
	 */
	protected void manageValidationClose(boolean reloadData) {
		if (!pictureOrCam) {
			// camera
			if (pictureUri != null) {
				File file = new File(pictureUri.getPath());
				if (file.exists()) {
					file.delete();
				}
				pictureUri = null;
				pictureFilename = null;
			}
			// reload camera
			if (reloadData) {
				loadCam();
			}
		} else {
			// gallery
			pictureUri = null;
			pictureFilename = null;
			if (reloadData) {
				loadGallery();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
		case MConfig.SELECT_PICTURE: // photo galerie
			// A cancelled or empty gallery pick clears the picture, so manageOnClose treats the
			// post as having no photo.
			if (resultCode != RESULT_OK || data == null) {
				// utilisateur a annulé l'action
				pictureUri = null;
				pictureFilename = null;
				break;
			}

			// contiendra l'uri de la photo
			pictureUri = data.getData();

			// ouvre l'interface d'ajustement
			Intent intent = new Intent(this, MarmitonValidatePictureActivity.class);
			intent.setData(pictureUri);
			startActivityForResult(intent, MConfig.VALIDATE_PICTURE);
			this.overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
			break;

		case MConfig.PICK_FROM_CAMERA: // appareil photo
			final MarmitonOpenGraphRecipeActivity crtActivity = this;
			// The camera was given a target file before it opened; on cancel, that file path is
			// cleaned up without reopening the camera.
			if (resultCode == RESULT_CANCELED) {
				// gestion de l'écran d'ajustement.
				manageValidationClose(false);
				break;
			}
			// Copies the shot into the media store under pictureFilename. This runs on a
			// background thread and is started after the validation screen launches, so the two
			// run concurrently; failures are only logged.
			Thread thread = new Thread() {
				public void run() {
					try {
						Bitmap bitmap = MediaStore.Images.Media
								.getBitmap(getContentResolver(), pictureUri);
						MediaStore.Images.Media.insertImage(
								getContentResolver(),
								bitmap,
								pictureFilename,
								getString(R.string.taken_with_marmiton));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			// ouvre l'activité d'ajustement
			Intent validationIntent = new Intent(crtActivity,
					MarmitonValidatePictureActivity.class);
			validationIntent.setData(pictureUri);
			startActivityForResult(validationIntent, MConfig.VALIDATE_PICTURE);
			this.overridePendingTransition(R.anim.push_from_bottom_in,
					R.anim.push_from_bottom_out);
			thread.start();
			break;

		case MConfig.VALIDATE_PICTURE: // image validée

			// The validation screen returns RESULT_OK to keep the photo, RESULT_MODIFICATE to pick
			// another one, or RESULT_CANCEL to drop it.
			switch (resultCode) {
			case RESULT_OK:
				// on récupère l'image et on l'affiche dans le bouton photo.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap bitmap = MediaStore.Images.Media
									.getBitmap(getContentResolver(), pictureUri);
							Bitmap rBitmap = Bitmap
									.createScaledBitmap(
											bitmap,
											photoButton.getWidth(),
											photoButton.getHeight(), false);
							photoButton.setImageBitmap(rBitmap);
							deletePhotoButton.setVisibility(View.VISIBLE);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case MarmitonValidatePictureActivity.RESULT_MODIFICATE:
				// on réaffiche l'interface de sélection de photo
				manageValidationClose(true);
				break;
			case MarmitonValidatePictureActivity.RESULT_CANCEL:
				// on abandonne la photo sans réafficher la sélection
				manageValidationClose(false);
				break;
			default:
				break;
			}
			break;

		// Any other request code, including 100 from requestPublishPermissions, is taken as a
		// Facebook login or permission result and forwarded to both the helper and the active
		// session.
		default: // connexion à facebook
            uiHelper.onActivityResult(requestCode, resultCode, data);
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.sendScreen(this, "facebook-publish");
		resetComeFromScreenOff();
        uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MCommon.handleApplicationClosing(this);
        uiHelper.onPause();
	}

	/**
	 * Receives both the action response and the comment response. A response without a post id is
	 * an error. On success it records analytics, shows the confirmation once, and, if comment text
	 * exists, posts it to "<postId>/comments". The comment's response comes back here with
	 * addComment true, which leads to manageOnClose. Example: action returns id "A1" and extraText
	 * "Super": "A1/comments" is posted with message "Super", and that second success closes the
	 * screen.
	 */
	private void onPostActionResponse(Response response,
			FacebookState facebookState) {

		// While the Marmiton upload is still pending, the spinner stays up; marmitonTask's
		// completion dismisses it instead.
		if (progressDialog != null && uploadedOnMarmiton) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// result
		PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
		if (postResponse == null || postResponse.getId() == null) { // error of
																	// PHOTO no
																	// ACTION
																	// (comment
																	// if
																	// needed)
			handleError(response.getError(), facebookState);
		} else {
			// envoi OK
			uploadedOnFacebook = true;
			// analytics
			switch (facebookState) {
			case FACEBOOK_ACTION:
				if (action == FacebookAction.COOK) {
					AnalyticsTracker.sendEvent(this,
							"did-it-action",
							"did-it-just-sent",
							"facebook-publish");
				} else {
					AnalyticsTracker.sendEvent(this,
							"wish-to-action",
							"wish-to-just-sent",
							"facebook-publish");
				}
				break;

			case FACEBOOK_COMMENT:
				if (action == FacebookAction.COOK) {
					AnalyticsTracker.sendEvent(this,
							"did-it-action",
							"did-it-sent-with-comment",
							"facebook-publish");
				} else {
					AnalyticsTracker.sendEvent(this,
							"wish-to-action",
							"wish-to-sent-with-comment",
							"facebook-publish");
				}
				break;
			case FACEBOOK_PHOTO:
				AnalyticsTracker.sendEvent(this,
						"did-it-action",
						"did-it-sent-with-comment",
						"facebook-publish");
				break;
			default:
			}
			if (!addComment) {
				Toast.makeText(getApplicationContext(),
						R.string.facebook_opengraph_action, Toast.LENGTH_LONG)
						.show();
			}

			// send comment to facebook !
			if (!addComment && extraText != null
					&& !extraText.equalsIgnoreCase("")) {
				// dont execute twice if the user use the send again button.
				addComment = true;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				progressDialog = ProgressDialog
						.show(this,
								"",
								getResources().getString(
										R.string.loading_please_wait), true);
				facebookTask = new AsyncTask<Void, Void, Response>() {

					@Override
					protected Response doInBackground(Void... voids) {
						Bundle params = new Bundle();
						params.putString("message", extraText);
						String postId = postResponse.getId();
						String graphPath = postId + "/comments";
						Request request = new Request(Session.getActiveSession(), graphPath, params, HttpMethod.POST);
						return request.executeAndWait();
					}

					@Override
					protected void onPostExecute(Response response) {
						facebookTask = null;
						onPostActionResponse(response,
								FacebookState.FACEBOOK_COMMENT);
					}

				} ;
				facebookTask.execute();
			} else {
				manageOnClose();
			}
		}
	}

	/**
	 * Example: with no picture, the screen closes right after Facebook succeeds; with a picture
	 * still uploading to Marmiton, it stays open until marmitonTask calls this again.
	 */
	protected void manageOnClose() {
		// ferme l'écran une fois les envois terminés ou s'il n'y a pas de photo
		if ((uploadedOnMarmiton && uploadedOnFacebook) || pictureUri == null) {
			this.finish();
			this.overridePendingTransition(R.anim.push_from_top_in,
					R.anim.push_from_top_out);
		}
	}

	/**
	 * Only the null check uses the session passed in; the session actually used is the cached one,
	 * or a new one from MConfig. The grant comes back with request code 100 in onActivityResult,
	 * then as OPENED_TOKEN_UPDATED in the status callback.
	 */
	private void requestPublishPermissions(Session session,
			List<String> permissions) {
		if (session != null) {
			comeFromOpenActiveSessionFromCache = true;
			session = Session.openActiveSessionFromCache(this);
			if (session == null) {
				session = MConfig.getInstance(this).createSession(this);
			}

			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, permissions).setRequestCode(100);
			session.requestNewPublishPermissions(newPermissionsRequest);
			session.addCallback(facebookStatusCallback);
		}
	}

	/**
	 * Re-enters the publish flow only if handleOpenGraphAction had stopped to ask for permissions.
	 */
	private void tokenUpdated() {
		if (pendingOpenGraphAction) {
			handleOpenGraphAction();
		}
	}

	/**
	 * Reads the comment and checkbox, then starts publishing. Not sharing on Marmiton counts as
	 * already uploaded there. If sharing is requested but the user is not signed in, the sign-in
	 * screen opens and nothing is published, so the user must press again.
	 */
	public void onPushButton(View v) {

		extraText = editText.getText().toString().trim();
		sharePictureOnMarmiton = checkBox.isChecked();
		uploadedOnMarmiton = !sharePictureOnMarmiton;

		MarmitonApplication app = (MarmitonApplication) getApplication();

		if (!sharePictureOnMarmiton) {
			marmitonTask = null;
		} else if (app != null && !app.isAuthenticate()) {
			app.startSignInActivity(this, this);
			return;
		}

		if (sharePictureOnMarmiton) {
			// The task is only built here; handleOpenGraphAction executes it once Facebook
			// permissions are in place, so it runs alongside the Facebook requests.
			marmitonTask = new AsyncTask<URL, Void, Void>() {

				@Override
				protected Void doInBackground(URL... urls) {
					URL url = urls[0];
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url.toString());
					// The picture is re-encoded as JPEG at quality 100 and sent as the raw POST
					// body. The upload counts as successful only if the JSON reply has a "success"
					// key. IO or null-pointer failures are logged and leave uploadedOnMarmiton
					// false.
					try {
						httppost.addHeader("Content-Type", "image/JPEG");
						httppost.addHeader("Host", "m.marmiton.org");
						// post form
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] byteArray = stream.toByteArray();
						ByteArrayEntity requestEntity = new ByteArrayEntity(byteArray);
						httppost.setEntity(requestEntity);
						// execute
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						// analyser le résultat
						if (result != null) {
							try {
								JSONObject jSon = new JSONObject(result);
								uploadedOnMarmiton = jSon.has("success");
								if (uploadedOnMarmiton) {
									AnalyticsTracker.sendScreen(MarmitonOpenGraphRecipeActivity.this,
											null);
								}
							} catch (JSONException e) {
								uploadedOnMarmiton = false;
							}
						} else {
							uploadedOnMarmiton = false;
						}
					} catch (IOException | NullPointerException e) {
						e.printStackTrace();
					}
					return null;
				}

				// Runs on the main thread after the upload. On failure with a picture, a dialog
				// explains it; pressing OK calls manageOnClose, which keeps the screen open while
				// pictureUri is set, and shows the spinner again if Facebook has not succeeded
				// yet. On success, the screen closes only if Facebook already finished, otherwise
				// onPostActionResponse closes it.
				@Override
				protected void onPostExecute(Void v) {
					marmitonTask = null;
					if (!uploadedOnMarmiton) {
						// erreur upload image (pas d'infos...)
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						if (pictureUri != null) {
							alertDialog = new AlertDialog.Builder(
									MarmitonOpenGraphRecipeActivity.this)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													alertDialog = null;
													dialog.dismiss();
													manageOnClose();
													if (!uploadedOnFacebook) {
														progressDialog = ProgressDialog
																.show(MarmitonOpenGraphRecipeActivity.this,
																		"",
																		getResources()
																				.getString(
																						R.string.loading_please_wait),
																		true);
													}
												}
											}).setTitle(com.calvifen.common.R.string.app_name)
									.setMessage(R.string.photo_not_uploaded)
									.show();
						} else {
							manageOnClose();
						}
					} else if (uploadedOnFacebook && facebookTask == null) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						manageOnClose();
					}
				}
			};

		}

		handleOpenGraphAction();
	}

	/**
	 * Gets an open session, building one with the app id and then trying openActiveSession without
	 * login UI if needed. If no session results, it returns and waits for the status callback. It
	 * checks PERMISSIONS_LIKE first, then PERMISSIONS_PUBLISH, requesting one set at a time. Each
	 * grant re-enters through tokenUpdated, so at most two permission round trips happen before
	 * posting.
	 */
	private void handleOpenGraphAction() {

		pendingOpenGraphAction = false;
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			session = new Session.Builder(this)
					.setApplicationId(
							getResources().getString(
									R.string.facebook_app_id)).build();
			Session.setActiveSession(session);
			if (session == null || !session.isOpened()) {
				session = Session.openActiveSession(this, false,
						facebookStatusCallback);
				if (session == null) {
					return;
				}
			}
		}

		if (action != FacebookAction.NONE) {
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(MConfig.PERMISSIONS_LIKE)) {
				pendingOpenGraphAction = true;
				requestPublishPermissions(session, MConfig.PERMISSIONS_LIKE);
			} else if (!permissions.containsAll(MConfig.PERMISSIONS_PUBLISH)) {
				pendingOpenGraphAction = true;
				requestPublishPermissions(session, MConfig.PERMISSIONS_PUBLISH);
			} else {

				progressDialog = ProgressDialog
						.show(this, "",
								getString(R.string.loading_please_wait), true);

				// envoie la photo sur facebook pour en récupérer l'URL
				if (pictureUri != null && urlOnFacebook == null) {
					Bitmap rBitmap = MConfig.resizePictureForFacebook(
							getContentResolver(), pictureUri);
					Request photoRequest = Request
							.newUploadPhotoRequest(
									Session.getActiveSession(),
									rBitmap,
									new Request.Callback() {

										@Override
										public void onCompleted(Response response) {
											FacebookRequestError error = response
													.getError();
											if (error == null) {
												AnalyticsTracker
														.sendEvent(
																MarmitonOpenGraphRecipeActivity.this,
																"did-it-action",
																"did-it-sent-with-comment-n-photo",
																"facebook-publish");

												// success
												if (progressDialog != null) {
													progressDialog.dismiss();
												}
												progressDialog = null;
												PostResponse pResponse = response.getGraphObjectAs(PostResponse.class);
												if (pResponse != null) {
													String id = pResponse.getId();
													if (id != null) {
														urlOnFacebook = "https://graph.facebook.com/"
																+ id
																+ "/picture"
																+ "?access_token="
																+ Session.getActiveSession().getAccessToken();
													}
												}

												uploadPhotoTask = null;
												computeFacebookAction();
											} else {
												// one error kill all process !
												uploadPhotoTask = null;
												handleError(
														error,
														FacebookState.FACEBOOK_PHOTO);
											}
										}
									});
					Bundle params = photoRequest.getParameters();
					// The uploaded photo's name parameter is the recipe URL.
					params.putString("name", recipeURL);
					photoRequest.setParameters(params);
					uploadPhotoTask = new RequestAsyncTask(photoRequest);
					uploadPhotoTask.execute();
				} else {
					computeFacebookAction();
				}

				// on envoi la ou les photos vers le serveur
				if (marmitonTask != null) {
					MarmitonApplication app = (MarmitonApplication) getApplication();
					String pictureFilename = (app != null && app.isAuthenticate()) ? app.getUser_2().getPseudo() : getString(R.string.user_unknown);
					pictureFilename += "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
					marmitonTask.execute(UrlGenerator.getAddRecipePicture(app.getUser_2().getPseudo(), app.getUser_2().getPassword(), 
							Integer.valueOf(recipeID).intValue(), pictureFilename));
				}
			}
		}

	}

	/**
	 * Replaces any spinner with a new one, then posts to the Graph path given by action.toString()
	 * with the recipe URL, plus the image parameters when a photo URL exists. The result goes to
	 * onPostActionResponse as FACEBOOK_ACTION.
	 */
	protected void computeFacebookAction() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), true);

		facebookTask = new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... voids) {
				Bundle params = new Bundle();
				params.putString("recipe", recipeURL);
				if (urlOnFacebook != null) {
					params.putString("image:url", urlOnFacebook);
					params.putString("image:user_generated", "true");
				}
				Request request = new Request(Session.getActiveSession(), action.toString(), params, HttpMethod.POST);
				return request.executeAndWait();
			}

			@Override
			protected void onPostExecute(Response response) {
				facebookTask = null;
				onPostActionResponse(response, FacebookState.FACEBOOK_ACTION);
			}

		} ;
		facebookTask.execute();

	}

	/**
	 * The positive button opens the camera and the negative one opens the gallery; cancelling the
	 * dialog keeps the current picture.
	 */
	public void onPushAddPhoto(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.add_photo_question))
				.setCancelable(true)
				.setPositiveButton(R.string.from_camera,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								loadCam();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.from_gallery,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								loadGallery();
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Marks the source as gallery, so this screen never deletes the chosen file. pictureUri is set
	 * only when the pick returns in onActivityResult.
	 */
	protected void loadGallery() {
		String userPseudo = getString(R.string.user_unknown);
		MarmitonApplication app = (MarmitonApplication) getApplication();
		if (app != null && app.isAuthenticate()) {
			userPseudo = app.getUser_2().getPseudo();
		}
		pictureFilename = userPseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		pictureOrCam = true; // galerie
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, MConfig.SELECT_PICTURE);
	}

	/**
	 * The camera is told to write to pseudo_millis.jpg at the root of external storage. Its URI is
	 * kept in pictureUri, so onActivityResult and manageValidationClose can read or delete it. A
	 * missing camera app is only logged.
	 */
	protected void loadCam() {
		pictureOrCam = false; // camera
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String userPseudo = getString(R.string.user_unknown);
		MarmitonApplication app = (MarmitonApplication) getApplication();
		if (app != null && app.isAuthenticate()) {
			userPseudo = app.getUser_2().getPseudo();
		}
		pictureFilename = userPseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		File photo = new File(Environment.getExternalStorageDirectory(), pictureFilename);
		pictureUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, MConfig.PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the thumbnail first, then drops the picture state, deleting the file if it came from
	 * the camera.
	 */
	public void onPushDeletePhoto(View v) {
		// delete image
		deletePhotoButton.setVisibility(View.GONE);
		photoButton.setImageBitmap(null);

		// delete image file (for camera) + remove uri and file name.
		manageValidationClose(false);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

	/**
	 * Cancels every running task so no callback touches views after destruction. Dismisses dialogs
	 * still showing, and detaches the status callback from the active session before releasing the
	 * rest of the state.
	 */
	@Override
	public void onDestroy() {

		if (facebookTask != null) {
			facebookTask.cancel(true);
		}

        if (uiHelper != null) {
            uiHelper.onDestroy();
        }

		facebookTask = null;

		if (marmitonTask != null) {
			marmitonTask.cancel(true);
		}
		marmitonTask = null;

		if (uploadPhotoTask != null) {
			uploadPhotoTask.cancel(true);
		}
		uploadPhotoTask = null;

		facebookTask = null;
		checkBox = null;
		checkBoxLayout = null;
		photoLayout = null;
		actionButton = null;
		photoButton = null;
		deletePhotoButton = null;
		editText = null;

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		Session activeSession = Session.getActiveSession();
		if (activeSession != null) {
			activeSession.removeCallback(facebookStatusCallback);
		}
		facebookStatusCallback = null;

		extraText = null;

		pictureUri = null;
		recipeID = null;

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		alertDialog = null;

		pictureFilename = null;

		urlOnFacebook = null;
		handler = null;

		super.onDestroy();
	}

}
