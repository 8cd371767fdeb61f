/*
 * Lets a user publish a recipe action to Facebook as an Open Graph post, with an optional photo
 * from the camera or gallery, an optional text comment, and an optional upload of the photo to the
 * URL built by UrlGenerator. Picture choice runs through startActivityForResult: the camera or
 * gallery result opens a validation screen, whose answer either shows a thumbnail, reopens the
 * same source or discards the picture. Publishing starts in postAction and goes through
 * handleOpenGraphAction, which first makes sure the Facebook session is open with the needed
 * permissions, and is re-entered from the session callback once they are granted. When a picture
 * is set, the photo upload runs first and its callback starts the action post; that post's
 * response handler may then post the comment under the new post before the activity finishes.
 * Fields such as pictureUri, urlOnFacebook, addComment and the three task references carry this
 * state between callbacks.
 */
package com.calvifen.marmiton.activities;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import android.app.Activity;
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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.marmiton.old.activities.MarmitonValidatePictureActivity;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.datas.FacebookAction;
import com.calvifen.marmiton.old.datas.PostResponse;
import com.calvifen.marmiton.util.UrlGenerator;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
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

/**
 * Implements View.OnClickListener so that one onClick handles the validate, add-photo and
 * delete-photo buttons.
 */
public class FacebookActionActivity extends NetMetrixActivity implements View.OnClickListener {

    /**
     * Extra keys read in onCreate: the action comes as an ordinal of FacebookAction, the recipe id
     * as an int that defaults to 0, and the recipe URL as a string.
     */
    public static final String INTENT_FACEBOOK_ACTION = "facebook_action";
    public static final String INTENT_RECIPE_ID = "recipe_id";
    public static final String INTENT_RECIPE_URL = "recipe_url";

    /**
     * Tells onPostActionResponse and handleError which request a response belongs to: the photo
     * upload, the main action post or the follow-up comment.
     */
    public enum FacebookState { FACEBOOK_PHOTO, FACEBOOK_ACTION, FACEBOOK_COMMENT }
    /**
     * Records which source produced the current picture. cleanPicture uses it to decide whether a
     * file must be deleted, and RESULT_MODIFICATE uses it to reopen the same source.
     */
    private enum PickEnum { NONE, PICK_CAMERA, PICK_GALLERY}

    /**
     * Forwards activity lifecycle events to the Facebook SDK. It is created in onCreate before
     * anything else uses it.
     */
    private UiLifecycleHelper uiHelper;

    protected FacebookAction facebookAction;
    protected int recipeId;
    protected String recipeUrl;
    protected CheckBox checkbox;
    protected LinearLayout photoLayout;
    protected Button validateButton;
    protected ImageButton addPhotoButton;
    protected ImageButton deletePhotoButton;


    /**
     * Copied from the checkbox in postAction; when true, a MarmitonPostPictureTask is created.
     */
    protected boolean sharePictureOnMarmiton = false;
    /**
     * Set by hasValidSession only when it has just asked for more permissions, so the status
     * callback resumes publishing only on a token update this screen requested.
     */
    private boolean waitingPermissions = false;
    private ProgressDialog progressDialog = null;
    /**
     * The trimmed comment text. When it is empty, no comment is posted after the action.
     */
    protected String extraText = null;

    /**
     * For camera pictures this is a file URI in external storage that the camera writes to; for
     * gallery pictures it is the content URI returned by the picker. It is null when no picture is
     * chosen.
     */
    protected Uri pictureUri = null;
    /**
     * Set true on any successful post response, and reset to false when the comment post fails.
     */
    protected boolean uploadedOnFacebook = false;
    protected String pictureFilename = null;
    protected PickEnum pickType = PickEnum.NONE;
    /**
     * False for the first action response. It is set true before the comment is posted, so the
     * second pass through onPostActionResponse finishes the activity instead of posting again.
     */
    protected boolean addComment = false;
    /**
     * Address of the photo uploaded to Facebook. Once it is set, handleOpenGraphAction skips a new
     * upload and the action post attaches this address as its image.
     */
    protected String urlOnFacebook = null;
    /**
     * Holds whichever post is pending or running, the action or the comment. The photo callback
     * may start it, and its onPostExecute clears it.
     */
    protected AsyncTask<Void, Void, Response> facebookTask = null;
    protected AsyncTask<URL, Void, Void> marmitonTask = null;
    /**
     * Non-null while the photo upload is pending or running; handleOpenGraphAction relies on this
     * to leave the action post to the upload callback.
     */
    protected RequestAsyncTask uploadPhotoTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper gets no callback of its own; session state changes reach this screen through
        // facebookStatusCallback instead.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_action);
        setTitle(getString(R.string.app_name));

        // Init Activity
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extra must be a valid ordinal of FacebookAction or the array lookup throws; a
        // missing extra means COOK.
        facebookAction = FacebookAction.values()[extras.getInt(INTENT_FACEBOOK_ACTION, FacebookAction.COOK.ordinal())];
        recipeId = extras.getInt(INTENT_RECIPE_ID, 0);
        recipeUrl = extras.getString(INTENT_RECIPE_URL);

        checkbox = (CheckBox) findViewById(R.id.checkbox_publish_on_marmiton);
        photoLayout = (LinearLayout) findViewById(R.id.layout_add_photo);
        validateButton = (Button) findViewById(R.id.button_validate_action);
        addPhotoButton = (ImageButton) findViewById(R.id.image_photo_add);
        deletePhotoButton = (ImageButton) findViewById(R.id.image_photo_delete);

        validateButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);

        // FANCY offers neither a photo nor the upload option, so the checkbox and photo area are
        // hidden and the button gets other text; every other action shows both.
        if (facebookAction == FacebookAction.FANCY) {
            checkbox.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            validateButton.setText(R.string.activity_recipe_i_want_to_do_it);
        } else {
            validateButton.setText(R.string.activity_recipe_i_did_it);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uploadedOnFacebook = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreen(this, "facebook-publish");
        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every pending task is cancelled and the dialog dismissed so that no callback touches
        // this activity's views after it is gone. facebookStatusCallback is removed because the
        // active session outlives the activity and would otherwise keep calling into it.
        if (facebookTask != null) {
            facebookTask.cancel(true);
        }
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
        if (marmitonTask != null) {
            marmitonTask.cancel(true);
        }
        if (uploadPhotoTask != null) {
            uploadPhotoTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(facebookStatusCallback);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the SDK helper save its session state, so that uiHelper.onCreate can restore it.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult(requestCode, resultCode, intent );

        // Request codes handled here: 5 reruns postAction when the result is OK; PICK_FROM_CAMERA
        // and 4, the gallery picker started by takePictureFromGallery, both lead to the validation
        // screen; VALIDATE_PICTURE applies that screen's answer; every other code goes to the
        // Facebook SDK.
        switch ( requestCode ) {
            case 5:
                if ( resultCode == Activity.RESULT_OK ) {
                    postAction();
                }
                break;

            case MConfig.PICK_FROM_CAMERA: {
                switch ( resultCode ) {
                    case Activity.RESULT_OK:

                        try {
                            // Reading the captured file back and inserting it into the media store
                            // adds a copy to the device gallery titled with pictureFilename. If
                            // the read fails, the error is only logged and validation still
                            // starts.
                            Bitmap bp = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
                            MediaStore.Images.Media.insertImage(getContentResolver(), bp, pictureFilename, getString(R.string.taken_with_marmiton));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // We take the picture from the camera so call the validation activity
                        Intent validationIntent = new Intent(this, MarmitonValidatePictureActivity.class);
                        validationIntent.setData(pictureUri);
                        startActivityForResult(validationIntent, MConfig.VALIDATE_PICTURE);
                        overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);

                        break;
                    // The camera was dismissed, so the URI and file name prepared before launch
                    // are dropped. Any file at that path is left on storage.
                    case Activity.RESULT_CANCELED: {
                        pictureUri = null;
                        pictureFilename = null;
                        break;
                    }
                }
                break;
            }

            case MConfig.VALIDATE_PICTURE: {
                switch ( resultCode ) {
                    case Activity.RESULT_OK:
                        // Picture validated
                        try {
                            Bitmap bp = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);

                            // The thumbnail is scaled to the button's current size without keeping
                            // the aspect ratio. For example, a 3000x2000 photo shown on a 120x120
                            // button becomes a 120x120 bitmap.
                            Bitmap rBitmap = Bitmap.createScaledBitmap(bp, addPhotoButton.getWidth(), addPhotoButton.getHeight(), false);
                            addPhotoButton.setImageBitmap(rBitmap);
                            deletePhotoButton.setVisibility(View.VISIBLE);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        break;
                    // The user asked for another picture. The current one is discarded, which
                    // deletes a camera file, and the same source is opened again based on
                    // pickType.
                    case MarmitonValidatePictureActivity.RESULT_MODIFICATE: {
                        cleanPicture();
                        if ( pickType == PickEnum.PICK_CAMERA ) {
                            takePictureFromCamera();
                        } else if ( pickType == PickEnum.PICK_GALLERY ) {
                            takePictureFromGallery();
                        }
                        break;
                    }
                    case MarmitonValidatePictureActivity.RESULT_CANCEL: {
                        cleanPicture();
                        break;
                    }
                }
                break;
            }

            case 4: {
                switch (resultCode ) {
                    case Activity.RESULT_OK:
                        // For the gallery the URI comes back in the result intent, whereas for the
                        // camera pictureUri was set before launch.
                        pictureUri = intent.getData();

                        // We picked the picture from the gallery so call the validation activity
                        Intent validationIntent = new Intent(this, MarmitonValidatePictureActivity.class);
                        validationIntent.setData(pictureUri);
                        startActivityForResult(validationIntent, MConfig.VALIDATE_PICTURE);
                        overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
                        break;
                    case Activity.RESULT_CANCELED:
                        pictureUri = null;
                        pictureFilename = null;
                        break;
                }
                break;

            }

            // Codes not listed above, including request code 100 used by hasValidSession and any
            // other code the SDK uses, go to the helper and to the active session so that the
            // session can finish opening or updating.
            default: {
                uiHelper.onActivityResult(requestCode, resultCode, intent);
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back is consumed here. It logs a cancelled event, one for COOK and another for any other
        // action, then closes with the same slide-to-top animation as the other exits.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (facebookAction == FacebookAction.COOK) {
                AnalyticsTracker.sendEvent(this, "did-it-action", "did-it-cancelled", "facebook-publish");
            } else {
                AnalyticsTracker.sendEvent(this, "wish-to-action", "wish-to-cancelled", "facebook-publish");
            }
            finish();
            overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;


        switch (menuItem.getItemId()) {
            // Up in the action bar closes the screen the same way as Back, but sends no analytics
            // event.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_validate_action:
                postAction();
                break;

            case R.id.image_photo_delete:
                // Removing the photo hides the delete button, clears the thumbnail and then
                // discards the picture itself.
                if (deletePhotoButton != null) {
                    deletePhotoButton.setVisibility(View.GONE);
                    addPhotoButton.setImageBitmap(null);
                    cleanPicture();
                }
                break;

            case R.id.image_photo_add:
                choosePictureAlertDialog();
                break;

            default:
                break;

        }
    }

    /**
     * Entry point for publishing, reached from the validate button or when request code 5 returns
     * OK. If the upload box is checked but the user is not signed in, it starts sign-in and stops.
     * Otherwise it creates a fresh MarmitonPostPictureTask, because an AsyncTask can run only
     * once, captures the trimmed comment and lets handleOpenGraphAction start the Facebook work.
     */
    public void postAction() {
        sharePictureOnMarmiton = checkbox.isChecked();
        if (sharePictureOnMarmiton && !MarmitonApplication.getInstance().isAuthenticate()) {
            MarmitonApplication.getInstance().startSignInActivity(this, null);
        } else {
            if (!sharePictureOnMarmiton) {
                marmitonTask = null;
            }
            // Get the comment without leading and trailing whitespace
            extraText = (((EditText) findViewById(R.id.edittext_add_comment)).getText()).toString().trim();

            if (sharePictureOnMarmiton) {
                marmitonTask = new MarmitonPostPictureTask();
            }
            handleOpenGraphAction();
        }
    }

    /**
     * Resumes publishing after the SDK opens the session or grants permissions asynchronously. A
     * token update counts only if waitingPermissions shows this screen asked for it. A plain
     * OPENED state that carries an exception shows a permission toast instead. Both resuming paths
     * act only for COOK and FANCY.
     */
    protected Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            if (session != null && session.isOpened()) {
                if (sessionState.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                    if (facebookAction == FacebookAction.COOK || facebookAction == FacebookAction.FANCY) {
                        if (waitingPermissions) {
                            handleOpenGraphAction();
                        }
                    }
                } else if (sessionState.equals(SessionState.OPENED)) {
                    if (e != null) {
                        Toast.makeText(FacebookActionActivity.this, R.string.error_facebook_permission, Toast.LENGTH_SHORT).show();
                    } else {
                        if (facebookAction == FacebookAction.COOK || facebookAction == FacebookAction.FANCY) {
                            handleOpenGraphAction();
                        }
                    }
                }
            }

        }
    };


    /**
     * Returns true only when the active session is open and already holds both PERMISSIONS_LIKE
     * and PERMISSIONS_PUBLISH. Otherwise it starts at most one missing step per call: opening the
     * session, or requesting the like permissions first and the publish ones on a later pass. Each
     * step has facebookStatusCallback attached so the flow resumes when the SDK answers.
     * waitingPermissions is cleared on entry so that it reflects only the current call.
     */
    private boolean hasValidSession() {
        waitingPermissions = false;
        boolean hasValidSession = false;
        Session session = Session.getActiveSession();
        // A missing or closed session is replaced by a new one built with the app id, so the
        // checks below always work on the active session.
        if(session == null || session.getState().isClosed()) {
            session = new Session.Builder(this).setApplicationId(getString(R.string.facebook_app_id)).build();
            Session.setActiveSession(session);
        }
        if (session != null && session.isOpened()) {
            List<String> permissions = session.getPermissions();
            if (!permissions.containsAll(MConfig.PERMISSIONS_LIKE)) {
                waitingPermissions = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, MConfig.PERMISSIONS_LIKE)
                        .setRequestCode(100);
                session.requestNewPublishPermissions(newPermissionsRequest);
                session.addCallback(facebookStatusCallback);
            } else if (!permissions.containsAll(MConfig.PERMISSIONS_PUBLISH)) {
                waitingPermissions = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, MConfig.PERMISSIONS_PUBLISH)
                        .setRequestCode(100);
                session.requestNewPublishPermissions(newPermissionsRequest);
                session.addCallback(facebookStatusCallback);
            } else {
                hasValidSession = true;
            }
        } else {
            // A null return means the session could not be opened here, so the user is told the
            // action is impossible.
            if (Session.openActiveSession(this, true, facebookStatusCallback) == null) {
                Toast.makeText(this, getString(R.string.facebook_action_impossible), Toast.LENGTH_LONG).show();
            }
        }
        return hasValidSession;
    }

    /**
     * Maps a Facebook error category to a localized message shown as a long toast; a null error
     * gets the default text. A failed comment also clears uploadedOnFacebook.
     */
    private void handleError(FacebookRequestError error, FacebookState fbState) {
        if(fbState == FacebookState.FACEBOOK_COMMENT){
            uploadedOnFacebook = false;
        }
        String dialogBody;
        if (error == null) {
            dialogBody = getString(R.string.error_dialog_default_text);
        } else {
            switch (error.getCategory()) {
                case AUTHENTICATION_RETRY:
                    // The SDK's user-action message is passed into the retry text only when
                    // shouldNotifyUser is false; otherwise an empty string is passed.
                    String userAction = (error.shouldNotifyUser()) ? "" :
                            getString(error.getUserActionMessageId());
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
                    dialogBody = getString(R.string.error_server);
                    break;
                case BAD_REQUEST:
                    dialogBody = getString(R.string.error_bad_request, error.getErrorMessage());
                    break;
                default:
                    dialogBody = getString(R.string.error_unknown, error.getErrorMessage());
            }
        }
        Toast.makeText(this, dialogBody, Toast.LENGTH_LONG).show();
    }

    /**
     * Shared handler for the action post and the comment post. A response whose graph object has
     * an id counts as success: it logs the analytics event for fbState, then either finishes or,
     * on the first pass with a non-empty comment, posts the comment under the new post id and
     * routes that response back here as FACEBOOK_COMMENT. Any other response goes to handleError
     * with the same state.
     */
    private void onPostActionResponse(Response response, FacebookState fbState) {
        // The progress dialog is closed first on every path, so a failure leaves the user back on
        // the form.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        final PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);

        if (postResponse != null && postResponse.getId() != null) {
            uploadedOnFacebook = true;

            switch (fbState){
                case FACEBOOK_ACTION:
                    if (facebookAction == FacebookAction.COOK) {
                        AnalyticsTracker.sendEvent(this, "did-it-action", "did-it-just-sent", "facebook-publish");
                    } else {
                        AnalyticsTracker.sendEvent(this, "wish-to-action", "wish-to-just-sent", "facebook-publish");
                    }
                    break;
                case FACEBOOK_COMMENT:
                    if (facebookAction == FacebookAction.COOK) {
                        AnalyticsTracker.sendEvent(this, "did-it-action", "did-it-sent-with-comment", "facebook-publish");
                    } else {
                        AnalyticsTracker.sendEvent(this, "wish-to-action", "wish-to-sent-with-comment", "facebook-publish");
                    }
                    break;
                case FACEBOOK_PHOTO:
                    AnalyticsTracker.sendEvent(this, "did-it-action", "did-it-sent-with-comment", "facebook-publish");

            }

            // The success toast appears only for the first post; the comment pass finishes without
            // one.
            if(!addComment){
                Toast.makeText(getApplicationContext(), R.string.facebook_opengraph_action, Toast.LENGTH_LONG).show();
            }

            // The activity finishes after the comment pass, or right after the action when there
            // is no comment. extraText is trimmed in postAction, so a comment made only of spaces
            // counts as empty.
            if (addComment || extraText == null || extraText.equalsIgnoreCase("")) {
                finish();
                overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
            } else {
                addComment = true;
                progressDialog = ProgressDialog.show(FacebookActionActivity.this, "", getResources().getString(R.string.loading_please_wait), true);

                facebookTask = new AsyncTask<Void, Void, Response>() {

                    @Override
                    protected Response doInBackground(Void... voids) {
                        Bundle params = new Bundle();
                        params.putString("message", extraText);
                        String postId = postResponse.getId();
                        // The comment is posted to the comments edge of the returned post id, with
                        // the text as the message parameter. For example, id 123_456 gives the
                        // path 123_456/comments.
                        String graphPath = postId + "/comments";
                        Request request = new Request(Session.getActiveSession(), graphPath, params, HttpMethod.POST);
                        return request.executeAndWait();
                    }

                    @Override
                    protected void onPostExecute(Response response) {
                        facebookTask = null;
                        onPostActionResponse(response, FacebookState.FACEBOOK_COMMENT);
                    }
                };

                facebookTask.execute();
            }

        } else {
            handleError(response.getError(), fbState);
        }

    }

    /**
     * Does the Facebook publishing once hasValidSession returns true; otherwise it returns and is
     * re-entered later from facebookStatusCallback. If a picture is chosen but not yet uploaded,
     * the resized photo goes up first and the action post waits for its callback; without one, the
     * action post starts at once. The optional upload to the app's own server starts alongside and
     * does not depend on the Facebook result.
     */
    private void handleOpenGraphAction() {
        boolean validSession = hasValidSession();
        if (validSession) {
            progressDialog = ProgressDialog.show(FacebookActionActivity.this, "", getString(R.string.loading_please_wait), true);
            // A non-null urlOnFacebook means an earlier attempt already uploaded this photo, so a
            // retry reuses it instead of uploading again.
            if ( pictureUri != null && urlOnFacebook == null ) {
                // Resize photo to be uploaded on facebook
                Bitmap rBitmap = MConfig.resizePictureForFacebook(getContentResolver(), pictureUri);

                Request photoRequest = Request.newUploadPhotoRequest(Session.getActiveSession(), rBitmap, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        // The upload completes asynchronously, after facebookTask has been
                        // assigned below. The callback can therefore start the action post with
                        // urlOnFacebook already set, or without an image if the upload failed.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        FacebookRequestError error = response.getError();
                        if (error == null) {
                            AnalyticsTracker.sendEvent(FacebookActionActivity.this, "did-it-action", "did-it-sent-with-comment-n-photo", "facebook-publish");

                            final PostResponse pResponse = response.getGraphObjectAs(PostResponse.class);
                            String id = null;
                            if ( pResponse != null ) {
                                id = pResponse.getId();
                            }
                            if ( pResponse != null && id != null) {
                                // photo has been successfully uploaded
                                urlOnFacebook = "https://graph.facebook.com/" + id + "/picture?access_token=" + Session.getActiveSession().getAccessToken();
                            }
                            uploadPhotoTask = null;
                        } else {
                            uploadPhotoTask = null;
                            handleError(error, FacebookState.FACEBOOK_PHOTO);
                        }
                        if (facebookTask != null) {
                            facebookTask.execute();
                        }

                    }
                });
                Bundle params = photoRequest.getParameters();
                // The recipe URL is added as the photo's name parameter, on top of the parameters
                // the upload request already has.
                params.putString("name", recipeUrl);
                photoRequest.setParameters(params);

                uploadPhotoTask = new RequestAsyncTask(photoRequest);
                uploadPhotoTask.execute();
            }

            // The action post carries the recipe URL, plus the uploaded photo as a user-generated
            // image when there is one. It is posted to the graph path given by facebookAction's
            // string form.
            facebookTask = new AsyncTask<Void, Void, Response>() {

                @Override
                protected Response doInBackground(Void... voids) {
                    Bundle params = new Bundle();
                    params.putString("recipe", recipeUrl);
                    if ( urlOnFacebook != null ) {
                        params.putString("image:url",urlOnFacebook);
                        params.putString("image:user_generated", "true");
                    }
                    Request request = new Request(Session.getActiveSession(), facebookAction.toString(), params, HttpMethod.POST);
                    return request.executeAndWait();
                }

                @Override
                protected void onPostExecute(Response response) {
                    facebookTask = null;
                    onPostActionResponse(response, FacebookState.FACEBOOK_ACTION);
                }
            };

            // While an upload is in flight, the action post is left for the upload callback to
            // start; starting it here too would run the same AsyncTask twice.
            if (uploadPhotoTask == null) {
                facebookTask.execute();
            }

            // marmitonTask is non-null only when postAction found the box checked and the user
            // signed in. The file name follows the same pattern as the picture methods: pseudo
            // chef at time 12345 gives chef_12345.jpg. The task receives a URL built from the
            // user's credentials, recipeId and this name.
            if (marmitonTask != null) {
                String pictureFilename = "";
                pictureFilename += (MarmitonApplication.getInstance().isAuthenticate()? MarmitonApplication.getInstance().getUser_2().getPseudo(): getString(R.string.user_unknown));
                pictureFilename += "_";
                pictureFilename += String.valueOf(System.currentTimeMillis());
                pictureFilename += ".jpg";

                marmitonTask.execute(UrlGenerator.getAddRecipePicture(MarmitonApplication.getInstance().getUser_2().getPseudo(), MarmitonApplication.getInstance().getUser_2().getPassword(), recipeId, pictureFilename));
            }
        }
    }


    /**
     * Offers the two picture sources: the positive button opens the camera and the negative one
     * the gallery. The dialog can be dismissed without choosing.
     */
    private void choosePictureAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.add_photo_question))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.from_camera), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        takePictureFromCamera();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.from_gallery), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        takePictureFromGallery();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the system image picker on external storage with request code 4, and onActivityResult
     * reads the result. The file name is built as for the camera: the pseudo or the unknown-user
     * string, an underscore, the current milliseconds and .jpg.
     */
    private void takePictureFromGallery() {
        pickType = PickEnum.PICK_GALLERY;
        String pseudo = getString(R.string.user_unknown);
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            pseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
        }
        pictureFilename = pseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 4);
    }

    /**
     * Creates a target file in the external storage root and passes its URI as EXTRA_OUTPUT, so
     * the camera writes the full image there and pictureUri already points to it when
     * PICK_FROM_CAMERA returns. If no app handles the capture intent, the exception is only
     * logged.
     */
    private void takePictureFromCamera() {
        pickType = PickEnum.PICK_CAMERA;

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // the file name should contain the marmiton pseudo as soon as we can know it
        String pseudo = getString(R.string.user_unknown);
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            pseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
        }
        pictureFilename = pseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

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
     * Forgets the current picture. A camera picture is a file this screen created, so it is
     * deleted; a gallery picture belongs to the gallery, so only the references are cleared. With
     * pickType NONE nothing changes.
     */
    private void cleanPicture() {
        if ( pickType == PickEnum.PICK_CAMERA ) {
            if ( pictureUri != null ) {
                // remove file if not used
                File file = new File(pictureUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                pictureUri = null;
                pictureFilename = null;
            }
        } else if ( pickType == PickEnum.PICK_GALLERY ) {
            pictureUri = null;
            pictureFilename = null;
        }

    }

    /**
     * Uploads the chosen picture as the raw body of an HTTP POST to the URL passed to execute, and
     * warns the user if the upload did not succeed.
     */
    private class MarmitonPostPictureTask extends AsyncTask<URL, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible on the UI thread. It starts false, so every failure path leaves it false.
         */
        private boolean success = false;

        @Override
        protected Void doInBackground(URL... params) {

            URL url = params[0];

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(url.toString());

            try {

                // The body is the JPEG bytes themselves rather than a multipart form, which is why
                // the content type is set by hand.
                httppost.addHeader("Content-Type", "image/JPEG");
                httppost.addHeader("Host", "m.recipesite.example");

                // create a byte array containing the picture to send
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The picture is decoded from pictureUri and re-encoded as JPEG at quality 100,
                // whatever its original format.
                Bitmap bp = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
                bp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bArray = stream.toByteArray();
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bArray);

                // add this entity to the post
                httppost.setEntity(byteArrayEntity);

                // execute HTTP post request
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();

                final String responseBody = EntityUtils.toString(resEntity);

                if (responseBody != null) {
                    try {
                        final JSONObject object = new JSONObject(responseBody);
                        // Success needs only a "success" key in the JSON reply, whatever its
                        // value. A body that is not JSON is logged and leaves success false.
                        if (object.has("success")) {
                            success = true;
                        } else {
                            success = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            // This alert is the only feedback for the server upload; a successful upload shows
            // nothing.
            if(!success){
                //We show an alert dialog to say the photo has not been posted
                new AlertDialog.Builder(FacebookActionActivity.this)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setTitle(R.string.app_name)
                        .setMessage(R.string.photo_not_uploaded).show();
            }
        }
    }
}
