/*
 * Keeps a user's login for a recipe app and routes every account-bound server request through one
 * callback, endOperation. Each public request method sets `state` to the operation it starts,
 * reads the pseudo and password from the "userInfo" shared preferences, and launches a RequestTask
 * with this object as its delegate. endOperation then switches on `state` to store results in
 * MCommon, refresh activities or notify the delegate. When a task reports a login error, the
 * current state is parked in previousStateBeforeRelogin and the stored credentials are cleared;
 * after the next successful login, manageReloadingRequest replays that operation from values the
 * task classes keep statically. Only one request reference is held, so starting a new task
 * replaces the reference to the previous one.
 */
package com.calvifen.cookingApps.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.cookingApps.background_task.AccountRequestTask;
import com.calvifen.cookingApps.background_task.AddingIngredientsTask;
import com.calvifen.cookingApps.background_task.AddingRecipeTask;
import com.calvifen.cookingApps.background_task.DeleteAllIngredientsTask;
import com.calvifen.cookingApps.background_task.DeleteIngredientsWithIdsTask;
import com.calvifen.cookingApps.background_task.LoginTask;
import com.calvifen.cookingApps.background_task.MyRecipesTask;
import com.calvifen.cookingApps.background_task.RemoveRecipeTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.background_task.RetrieveIngredientsTask;
import com.calvifen.cookingApps.background_task.UserReviewTask;
import com.calvifen.cookingApps.common_core.IngredientsActivity;
import com.calvifen.cookingApps.common_core.MyRecipesActivity;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.RecipeActivity;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.IngredientCategory;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.RecipeCategory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Acts as the RequestTaskDelegate for every task it starts, so all results arrive in endOperation
 * and are told apart only by the current state value.
 */
public class AuthentificationHelper implements RequestTask.RequestTaskDelegate {
	
	/*
	 * Status of the login, is the user logged or not?
	 * Very primitive State pattern for synchronize the state of the time in case of reconnection needed
	 */
	public static final String PSEUDO = new String("marmitonLogin");
	/**
	 * PSEUDO and PASSWORD together mark a logged-in user; PREVIOUS_PSEUDO survives logout so
	 * saveLoginNPassword can compare the next login with the last one.
	 */
	public static final String PREVIOUS_PSEUDO = new String("marmitonPreviousLogin");
	public static final String PASSWORD = new String("marmitonPassword");
	/**
	 * Hold the epoch milliseconds of the last successful download; the retrieve methods fetch
	 * again when the value is absent (read as 0) or more than one hour old.
	 */
	public static final String LAST_RETRIEVAL_OF_MY_RECIPES = new String("lastRetrievalOfMyRecipes");
	public static final String LAST_RETRIEVAL_OF_MY_INGREDIENTS = new String("lastRetrievalOfMyIngredients");
	/**
	 * Name of the private SharedPreferences file the constructor opens for all the keys above.
	 */
	public static final String USER_INFO_TXT_FILE = new String("userInfo");
	
	
	/**
	 * Receives success, failure, cancel and disconnection callbacks; every call is guarded by a
	 * null check, so a null delegate simply gets no notifications.
	 */
	public AuthentificationHelperDelegate delegate = null;
	
	public Context ctx = null;
	
	protected boolean wrongPassword = false;
	
	/**
	 * Names the operation whose result endOperation expects next; request methods set it before
	 * starting their task.
	 */
	protected AuthentificationHelperState state = null;
	/**
	 * Operation interrupted by a login error, replayed once by manageReloadingRequest and then
	 * reset to null.
	 */
	protected AuthentificationHelperState previousStateBeforeRelogin =  null;
	
	/**
	 * Built once by instanciateLoginDialog and reused; later calls only clear its two input
	 * fields.
	 */
	protected Dialog loginDialog = null;
	protected ProgressDialog p_dialog = null;
	
	/**
	 * Only the most recently started task; logout and checkLogin cancel it before a new one
	 * replaces it.
	 */
	protected RequestTask request = null;
	
	/**
	 * Credentials of the current attempt: filled from the dialog in checkLogin or from preferences
	 * before each request, and written back by saveLoginNPassword.
	 */
	private String password = null;
	private String pseudo = null;
	
	private TextView textMsg = null;
	private EditText passwordEditText = null;
	private EditText textPseudo = null;
	
	/*
	 * Ressources identifiers to support international version
	 */
	private RessourceIdentifiers internationalIdentifier = null;
	
	protected Context applicationContext = null;
	
	protected SharedPreferences settings = null;
	
	/**
	 * Set by saveLoginNPassword and read through isUserDifferentFromLast.
	 */
	protected boolean sameAsPreviousUser = false;
	
	/**
	 * When true, a login error in endOperation reopens the login dialog with an error message.
	 */
	protected boolean reloadConnectionDialog = false;
	
	/**
	 * The context must not be null, because its preferences are opened here; the state starts as
	 * NONE.
	 */
	public AuthentificationHelper (AuthentificationHelperDelegate delegate, Context context, boolean reloadConnection) {

		this.delegate = delegate;
		ctx = context;
		
		applicationContext = (ctx != null ? ctx.getApplicationContext() : null);

		settings = ctx.getSharedPreferences(USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
		
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
		
		internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
		
		reloadConnectionDialog = reloadConnection;
		
	}
	
	/**
	 * Sets LOGGING_IN before logout, so the next login task result is handled as a login; the
	 * authentificate result is not used here.
	 */
	protected synchronized void login() {
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;
		logout();
		authentificate();
	}
	
	/**
	 * Cancels any running task, empties the local ingredients file, removes the credentials but
	 * keeps PREVIOUS_PSEUDO, and asks MyRecipesActivity to refresh.
	 */
	protected void logout() {
		if (request != null) {
			request.cancel(true);
		}
		
		// Read before the keys are removed, so disconnectionSucceeded fires only when a user was
		// stored.
		boolean isLogged = settings.contains(PSEUDO);
		
		// Writes an empty JSON object over the local ingredients file, so the next user starts
		// without the previous list.
		MSaver.getInstance(applicationContext).createExternalStoragePrivateFile(applicationContext, MConfig.MY_LOCAL_INGREDIENTS_FILENAME, new JSONObject());
		
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PSEUDO);
		editor.remove(PASSWORD);
		editor.commit();

		if (delegate != null && isLogged) {
			delegate.disconnectionSucceeded(this);
		}
		
		MyRecipesActivity.notifyAddingRecipe();
	}
	
	/**
	 * Only checks that both keys are stored; it makes no network call and does not validate the
	 * password.
	 */
	public boolean authentificate() {
		boolean isLogged = settings.contains(PSEUDO);
		boolean passwordLogged = settings.contains(PASSWORD);
		return (isLogged && passwordLogged);
	}
	
	/**
	 * Can be called repeatedly: the field is nulled after cancel.
	 */
	public void dismissProgressiveDialog() {
		if (p_dialog != null) {
			p_dialog.cancel();
			p_dialog = null;
		}
	}
	
	/**
	 * The first call inflates the connection layout and wires its widgets, applying text, colours
	 * and listeners only where the view exists and resource identifiers are available; later calls
	 * only clear the pseudo and password fields.
	 */
	protected void instanciateLoginDialog() {
		if (loginDialog == null) {
			LayoutInflater inflator = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			View v = inflator.inflate(R.layout.connection_dialog, null);
		    v.setBackgroundColor(Color.WHITE);
			Button okButton = (Button) v.findViewById(R.id.ConnectionDialogOkButton);
			Button cancelButton = (Button) v.findViewById(R.id.ConnectionDialogCancelButton);
			textMsg = (TextView) v.findViewById(R.id.ConnectionDialogTextViewPresentation);
			TextView t = (TextView) v.findViewById(R.id.ConnectionDialogTextViewPseudo);
			if (t != null && internationalIdentifier != null) {
				t.setText(internationalIdentifier.getPseudoTextIdentifier());
				t.setTextColor(internationalIdentifier.getPseudoTextColorIdentifier());
			}
			textPseudo = (EditText) v.findViewById(R.id.ConnectionDialogEditTextPseudo);
			if (textPseudo != null && internationalIdentifier != null) {
				textPseudo.setBackgroundResource(internationalIdentifier.getEditTextBackgroundIdentifier());
			}
			TextView passwordTextView = (TextView)v.findViewById(R.id.ConnectionDialogTextViewPassword);
			if (passwordTextView != null && internationalIdentifier != null) {
				passwordTextView.setText(internationalIdentifier.getPasswordTextIdentifier());
				passwordTextView.setTextColor(internationalIdentifier.getPasswordTextColorIdentifier());
			}
			passwordEditText = (EditText) v.findViewById(R.id.ConnectionDialogEditTextPassword);
			if (passwordEditText != null) {
				if (internationalIdentifier != null) {
					passwordEditText.setBackgroundResource(internationalIdentifier.getEditTextBackgroundIdentifier());
				}
				passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done or Enter on the keyboard submits only when both fields are
						// non-empty; returning false lets the default editor action still run.
						if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
							if (!passwordEditText.getText().toString().equalsIgnoreCase("")) {
								if (textPseudo != null && !textPseudo.getText().toString().equalsIgnoreCase("")) {
				                	checkLogin();
								}
	                	    }
													
            			}
						return false;
					}
					
				});
			}
			if (okButton != null && internationalIdentifier != null) {
				okButton.setText(internationalIdentifier.getOkStringIdentifier());
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The OK button submits without the emptiness checks used by the keyboard
						// path.
						checkLogin();
						
					}
				});
			}
			if (cancelButton != null && internationalIdentifier != null) {
				cancelButton.setText(internationalIdentifier.getCancelStringIdentifier());
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Closes the dialog and reports the cancellation; state is left as it was.
						loginDialog.cancel();
						if (delegate != null) {
							delegate.authentificationCancel(AuthentificationHelper.this);
						}
					}
				});
			}
			builder.setView(v).
				setTitle(ctx.getString(RessourceIdentifiers.getMyResourceIdentifiers().getIdentificateStringIdentifier())).
				setIcon(RessourceIdentifiers.getMyResourceIdentifiers().getIconIdentifier()).setCancelable(true);
			loginDialog = builder.create();
		} else {
			textPseudo.setText("");
			passwordEditText.setText("");
		}
	}
	
	/**
	 * Closes any progress dialog first so it does not cover the form, resets the prompt to black,
	 * and records an analytics screen view.
	 */
	public void showLoginDialog() {
		dismissProgressiveDialog();
		instanciateLoginDialog();
		textMsg.setText(RessourceIdentifiers.getMyResourceIdentifiers().getIdentificateTextStringIdentifier());
		textMsg.setTextColor(Color.BLACK);
		loginDialog.show();	
		AnalyticsTracker.sendScreen(ctx, "authentication");
	}
	
	/**
	 * The trimmed input stays in the fields so saveLoginNPassword can store it once the login task
	 * reports success.
	 */
	private void checkLogin() {
		pseudo = textPseudo.getText().toString().trim();
     	password = passwordEditText.getText().toString().trim();

		if (request != null) {
			request.cancel(true);
		}
		p_dialog = null;
    	p_dialog = ProgressDialog.show(ctx, "", ctx.getString(RessourceIdentifiers.getMyResourceIdentifiers().getLoadingPleaseWaitStringIdentifier()), false);
     	p_dialog.show();
			
    	// The credentials travel inside the login URL built by MConfig; LoginTask reports back
    	// through endOperation.
    	request = new LoginTask(ctx, this, MConfig.getInstance(ctx).getLoginURL(pseudo, password));
		request.execute();
	}
	
	/**
	 * Central callback for every task. The success branch dispatches on state and, unless a replay
	 * was started, resets state to NONE, closes the login dialog and reports success; the other
	 * branch drops the session and parks the current operation for replay after the user logs in
	 * again.
	 */
	@Override
	public void endOperation(RequestTask task) {
		dismissProgressiveDialog();
		boolean loginError = true;
		if (task instanceof AccountRequestTask) {
			// loginError holds the negation of isLoginError, so true means the account check
			// passed and selects the handling branch; a task that is not an AccountRequestTask
			// always takes that branch.
			loginError = !((AccountRequestTask)task).isLoginError();
		}
		if (loginError) {
			// Becomes true when a parked operation is replayed, which keeps the replay's state and
			// defers authentificationSucceeded until that replayed task finishes.
			boolean restartAccount = false;
			switch (state) {
			case AUTHENTIFICATIONHELPERSTATE_LOGGING_IN:
				{
					// A null or false result counts as a rejected login.
					Boolean authenticate = ((Boolean)task.getContent());
					if (authenticate != null && (authenticate == null || authenticate)) {
						saveLoginNPassword();
						// Notification registration runs only when a notification dialog title
						// identifier is defined, on a separate thread because the HTTP post
						// blocks.
						if (internationalIdentifier != null && internationalIdentifier.getNotificationDialogTitleIdentifier() != 0) {
							Thread t = new Thread() {
								@Override
								public void run() {
									HttpClient httpclient = new DefaultHttpClient();
									if (internationalIdentifier != null) {
										String prefName = internationalIdentifier.getPrefNameString();
										if (prefName != null) {
											SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
											String[] notifItemsKeys = MCommon.getInstance(ctx).getNotifItemsKeys();
											// Sends the device ANDROID_ID, the value stored under
											// getNotificationAuthString, the pseudo and three
											// notification toggles that default to true.
											URL url = MConfig.getInstance(ctx).getNotificationURL(ctx, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID), prefs != null ? prefs.getString(internationalIdentifier.getNotificationAuthString(), "") : "", pseudo, prefs.getBoolean(notifItemsKeys[0], true), prefs.getBoolean(notifItemsKeys[2], true), prefs.getBoolean(notifItemsKeys[1], true));
											if (url != null) {
												HttpPost httppost = new HttpPost(url.toString());
												// Network errors are ignored; the connection manager
												// is shut down in every case.
												try {
													// Execute HTTP Post Request
													httpclient.execute(httppost);
												} catch (ClientProtocolException e) {
												} catch (IOException e) {
												} finally {
													httpclient.getConnectionManager().shutdown();
												}
											}
										}
									}
								}
							};
							t.start();
						}
						// Replays an operation interrupted by an earlier login error, if one was
						// parked.
						restartAccount = manageReloadingRequest();
					} else {
						// When the task carries a message, the dialog text is left unchanged and
						// the message goes to the delegate; without one the dialog shows the
						// generic credentials error in red.
						String msgException = task.getMsgException();
						if (msgException == null) {
							textMsg.setText(RessourceIdentifiers.getMyResourceIdentifiers().getLoginPasswordErrorIdentifier());
							textMsg.setTextColor(Color.RED);
						}
						passwordEditText.setText("");
						password = "";
						
						// The early return keeps userDidConnectNotification and
						// authentificationSucceeded from running after a rejected login.
						state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
						if (delegate != null) {
							delegate.authentificationFailed(this, msgException);
						}
						return;
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES:
				{
					MyRecipesTask.MyRecipeTaskResult r = ((MyRecipesTask.MyRecipeTaskResult)task.getContent());
					// Either non-null part counts as success: credentials are saved and the fetch
					// time stamped, so retrieveMyRecipes serves the cache for the next hour.
					if (r.getRecipeCategory() != null || r.getRecipes() != null) {
						saveLoginNPassword();
						SharedPreferences.Editor editor = settings.edit();

						if (settings.contains(LAST_RETRIEVAL_OF_MY_RECIPES)) {
							editor.remove(LAST_RETRIEVAL_OF_MY_RECIPES);
							editor.commit();
						}
						editor.putLong(LAST_RETRIEVAL_OF_MY_RECIPES, new Date().getTime());
						editor.commit();
						
						MCommon.getInstance(ctx).setCategories(r.getRecipeCategory());
						MCommon.getInstance(ctx).setMyRecipes(r.getRecipes());
						
						MCommon.getInstance(ctx).setMyRecipesSmartIdentifiers(task.getSmartAdInformation());
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_ADDING_INGREDIENT:
				{
					// Credentials are saved before the result is checked, because reaching this
					// branch means the server accepted them.
					saveLoginNPassword();
					Boolean addingIngredientDone = ((Boolean)task.getContent());
					if (addingIngredientDone != null && addingIngredientDone) {
						IngredientsActivity.refreshIngredientsList(true);
						// The toast uses the application context and appears only once the
						// activity context has been cleared, for example by finalize.
						if (ctx == null && applicationContext != null) {
							Toast.makeText(applicationContext, internationalIdentifier.getIngredientsAddedStringIdentifier(), Toast.LENGTH_SHORT).show();
						}
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_INGREDIENTS:
				{
					saveLoginNPassword();
					// The list is refreshed before the result is read, even when iC turns out
					// null.
					IngredientsActivity.refreshIngredientsList(false);
					ArrayList<IngredientCategory> iC = ((ArrayList<IngredientCategory>)task.getContent());
					if (iC != null) {
						SharedPreferences.Editor editor = settings.edit();

						if (settings.contains(LAST_RETRIEVAL_OF_MY_INGREDIENTS)) {
							editor.remove(LAST_RETRIEVAL_OF_MY_INGREDIENTS);
							editor.commit();
						}
						editor.putLong(LAST_RETRIEVAL_OF_MY_INGREDIENTS, new Date().getTime());
						editor.commit();
						
						// Replaces the cached ingredients wholesale with the downloaded
						// categories.
						MCommon.getInstance(ctx).resetMyIngredients(iC);
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_ADDING_RECIPE:
				{
					Boolean addingRecipeDone = ((Boolean)task.getContent());
					MyRecipesActivity.notifyAddingRecipe();
					// ctx is cast to RecipeActivity, so this state expects the helper to have been
					// built with that activity.
					if (ctx != null) {
						if (addingRecipeDone != null && addingRecipeDone) {
							// AddingRecipeTask keeps the identifier of its last request
							// statically; it is read here and in manageReloadingRequest.
							MCommon.getInstance(ctx).addRecipeIdentifierToMyRecipesIdentifier(AddingRecipeTask.getRecipeIdentifier());
							((RecipeActivity)ctx).recipesAdded(null);
						} else {
							((RecipeActivity)ctx).recipesNotAdded(null);
						}
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_REMOVING_MY_RECIPES:
				{
					MyRecipesActivity.userDidConnectNotification();
					// Forwards the raw task to whichever activity is the delegate so it can read
					// the removal result itself.
					if (delegate instanceof MyRecipesActivity) {
						((MyRecipesActivity)delegate).endOperation(task);
					} else if (delegate instanceof RecipeActivity) {
						((RecipeActivity)delegate).endOperation(task);
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_REMOVING_SOME_OF_MY_INGREDIENTS:
				{
					IngredientsActivity.refreshIngredientsList(true);
				} break;
			case AUTHENTIFICATIONHELPERSTATE_REMOVING_ALL_INGREDIENTS:
				{
					IngredientsActivity.refreshIngredientsList(true);
					Boolean operationCompleted = ((Boolean)task.getContent());
					// On success the local ingredient cache is emptied; otherwise the
					// IngredientsActivity held in ctx is told nothing was deleted.
					if (operationCompleted) {
						MCommon.getInstance(ctx).removeAllIngredients(ctx);
					} else {
						((IngredientsActivity)ctx).allIngredientsNoDeleted();
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_ADD_COMMENT_ON_RECIPE:
				{
					// The result flag and any server message go straight to the RecipeActivity
					// held in ctx.
					Boolean operationOk = ((Boolean)task.getContent());
					((RecipeActivity)ctx).addCommentReceiveCallback(operationOk, task.getMsgException());
				} break;
			default: break;
			}
			
			// Skipped while a replayed request is running; that request's own endOperation later
			// resets state to NONE and reports success.
			if (!restartAccount) {

				MyRecipesActivity.userDidConnectNotification();
			
				state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
				if (delegate != null) {
					if (loginDialog != null) {
						loginDialog.cancel();
					}
					delegate.authentificationSucceeded(this);
				}
			}
		} else {
			// Parks the interrupted operation and switches to LOGGING_IN, so the next successful
			// login replays it through manageReloadingRequest.
			previousStateBeforeRelogin = state;
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;
			// With the credentials cleared, methods that check authentificate start no request
			// until the user logs in again.
			logout();
			if (reloadConnectionDialog) {
				showLoginDialog();
				textMsg.setText(RessourceIdentifiers.getMyResourceIdentifiers().getLoginPasswordErrorIdentifier());
				textMsg.setTextColor(Color.RED);
				passwordEditText.setText("");
				password = "";
			}
			if (delegate != null) {
				delegate.authentificationFailed(this, task.getMsgException());
			}
		} 
	}
	
	/**
	 * Consumes the parked state once and restarts the matching operation with the arguments each
	 * task class kept from its last run; it returns false when nothing was parked. Example: a
	 * recipe fetch hits a login error, the user logs in, and this calls retrieveMyRecipes(true),
	 * so the list is downloaded with the new credentials.
	 */
	private boolean manageReloadingRequest() {
		boolean hasPendingRequest = true;
		AuthentificationHelperState stateToRestore = previousStateBeforeRelogin;
		// Cleared before dispatch, so a login error during the replay parks the replayed state
		// instead of reusing this one.
		previousStateBeforeRelogin = null;
		
		if (stateToRestore != null) {
			switch (stateToRestore) {
			case AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES:
				{
					retrieveMyRecipes(true);
				} break;
			case AUTHENTIFICATIONHELPERSTATE_ADDING_INGREDIENT:
				{
					String s = AddingIngredientsTask.getLastIdentifierInsertion();
					if (s != null) {
						addIngredientToMyIngredientList(s);
					} else if (delegate != null) {
						delegate.authentificationSucceeded(this);
					}
				} break;
			case AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_INGREDIENTS:
				{
					getRetrieveMyIngredients(ctx, true);
				} break;
			case AUTHENTIFICATIONHELPERSTATE_ADDING_RECIPE:
				{
					addToMyRecipes(AddingRecipeTask.getRecipeIdentifier(), AddingRecipeTask.getSelectionDishType(), AddingRecipeTask.getCommentEncoded(), AddingRecipeTask.getRecipeTested());
				} break;
			case AUTHENTIFICATIONHELPERSTATE_REMOVING_MY_RECIPES:
				{
					removeRecipe(RemoveRecipeTask.getLastRecipeIdentifier());
				} break;
			case AUTHENTIFICATIONHELPERSTATE_REMOVING_SOME_OF_MY_INGREDIENTS:
				{
					removeIngredients(DeleteIngredientsWithIdsTask.getLastIngIds());
				} break;
			case AUTHENTIFICATIONHELPERSTATE_REMOVING_ALL_INGREDIENTS:
				{
					removeAllIngredients();
				} break;
			case AUTHENTIFICATIONHELPERSTATE_ADD_COMMENT_ON_RECIPE:
				{
					addCommentForRecipeWith(ctx, UserReviewTask.getLastIdentifier(), UserReviewTask.getLastRate(), UserReviewTask.getLastReview());
				} break;
			default: break;
			}			
		} else {
			hasPendingRequest = false;
		}
		
		return hasPendingRequest;
	}
	
	/**
	 * Asks for confirmation before logout; nothing is shown when no resource identifiers are
	 * registered.
	 */
	public void showLogoutDialog() {
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		if (rId != null) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
       		builder.setMessage(ctx.getString(rId.getDisconnectionMsgStringIdentifier()))
       			.setCancelable(false)
       			.setIcon(R.drawable.icon)
       			.setTitle(ctx.getString(rId.getDisconnectionStringIdentifier()))
       			.setPositiveButton(ctx.getString((rId.getOkStringIdentifier())), new DialogInterface.OnClickListener() {
       				public void onClick(DialogInterface dialog, int id) {
       					logout();
       				}
       			})
       			.setNegativeButton(ctx.getString(rId.getCancelStringIdentifier()), new DialogInterface.OnClickListener() {
       				public void onClick(DialogInterface dialog, int id) {
       					dialog.cancel();
       				}
       			});
    		AlertDialog alert = builder.create();
    		alert.show();
		}
	}
	
	/**
	 * Returns the cached list when it is fresh, or null after starting a download whose result
	 * arrives in endOperation. Example: a fetch stamped 90 minutes ago is before oneHourAgo, so a
	 * new request starts; one stamped 20 minutes ago is served from MCommon.
	 */
	public ArrayList<Recipe> retrieveMyRecipes(boolean force) {
		long lastRequestLong = settings.getLong(LAST_RETRIEVAL_OF_MY_RECIPES, 0);
		Date lastRequest = (lastRequestLong == 0 ? null : new Date(lastRequestLong));
		Date oneHourAgo = null;
		long timeInterval = DateUtils.HOUR_IN_MILLIS;
		if (lastRequest != null) {
			// oneHourAgo is only built when a stamp exists; the lastRequest == null test below
			// short-circuits before before() could receive null.
			timeInterval = new Date().getTime() - timeInterval;
			oneHourAgo = new Date(timeInterval);
		}
		ArrayList<Recipe> result = null;
		if (force || lastRequest == null || lastRequest.before(oneHourAgo)) {
			/*
			 * Forced, never retrieved, or info on recipes older than one hour
			 */
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;
			// Without stored credentials no request starts and the method returns null.
			if (authentificate()) {
				actuallyRetrieveMyRecipes();
			}
		} else {
			result = MCommon.getInstance(ctx).getMyRecipes(ctx);
		}
		
		return result;
	}
	
	/**
	 * Re-reads the credentials from preferences, so the request uses the last saved login; a null
	 * URL from MConfig skips the fetch without notice.
	 */
	private void actuallyRetrieveMyRecipes() {
		pseudo = settings.getString(PSEUDO, null);
		password = settings.getString(PASSWORD, null);
		URL	url = MConfig.getInstance(ctx).getUrlToMyRecipesWithLoginAndPassword(pseudo, password);
		if (url != null) {
			request = new MyRecipesTask(ctx, this, url);
			request.execute();
		}
	}
	
	/**
	 * Categories come back only when the recipe cache was fresh; if a download had to start, null
	 * is returned and the data lands later through endOperation.
	 */
	public ArrayList<RecipeCategory> retrieveCategoryList() {
		ArrayList<RecipeCategory> result = null;
		ArrayList<Recipe> myRecipes = retrieveMyRecipes(false);
		if (myRecipes != null) {
			result = MCommon.getInstance(ctx).getCategories(ctx);
		}
		return result;
	}
	
	/**
	 * The arguments go to AddingRecipeTask, which keeps them for a replay after re-login.
	 */
	public void addToMyRecipes(String recipeId, String selectedDishType, String comEncoded, String tested) {
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_ADDING_RECIPE;
		if (authentificate()) {
			pseudo = settings.getString(PSEUDO, null);
			password = settings.getString(PASSWORD, null);
			
		    request = new AddingRecipeTask(ctx, this, recipeId, comEncoded, tested, selectedDishType, pseudo, password);
		    request.execute();
		}
	}
	
	/**
	 * The identifier is retained by RemoveRecipeTask so manageReloadingRequest can resend the
	 * removal.
	 */
	public void removeRecipe(String guidIdentifier) {
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_REMOVING_MY_RECIPES;
		if (authentificate()) {
			pseudo = settings.getString(PSEUDO, null);
			password = settings.getString(PASSWORD, null);
		
			request = new RemoveRecipeTask(ctx, this, guidIdentifier, pseudo, password);
			request.execute();
		}
	}
	
	/**
	 * Applies the same one-hour cache rule as retrieveMyRecipes to ingredients; the ctx parameter
	 * shadows the field and is used for MConfig and MCommon.
	 */
	public ArrayList<IngredientCategory> getRetrieveMyIngredients(Context ctx, boolean force) {
		long lastRequestLong = settings.getLong(LAST_RETRIEVAL_OF_MY_INGREDIENTS, 0);
		Date lastRequest = (lastRequestLong == 0 ? null : new Date(lastRequestLong));
		Date oneHourAgo = null;
		long timeInterval = DateUtils.HOUR_IN_MILLIS;
		if (lastRequest != null) {
			timeInterval = new Date().getTime() - timeInterval;
			oneHourAgo = new Date(timeInterval);
		}
		ArrayList<IngredientCategory> result = null;
		if (force || lastRequest == null || lastRequest.before(oneHourAgo)) {
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_INGREDIENTS;
			if (authentificate()) {
				actuallyRetrieveMyIngredients(ctx);
			}
		} else {
			result = MCommon.getInstance(ctx).getMyIngredients(ctx);
		}
		return result;
	}
	
	private void actuallyRetrieveMyIngredients(Context ctx) {
		pseudo = settings.getString(PSEUDO, null);
		password = settings.getString(PASSWORD, null);
		URL url = MConfig.getInstance(ctx).getUrlToMyIngredientsWithLoginAndPassword(pseudo, password);
		if (url != null) {
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_INGREDIENTS;
			// The task receives the field context, not the parameter.
			request = new RetrieveIngredientsTask(this.ctx, this, url);
			request.execute();
		}
	}
	
	/**
	 * No authentificate check here: the request uses whatever credentials preferences hold, and a
	 * login error in the reply leads into the re-login path.
	 */
	public void addIngredientToMyIngredientList(String rIdentifier) {
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_ADDING_INGREDIENT;
		actuallyAddIngredientToMyIngredientList(ctx, rIdentifier);
	}
	
	private void actuallyAddIngredientToMyIngredientList(Context ctx, String rIdentifier) {
		pseudo = settings.getString(PSEUDO, null);
		password = settings.getString(PASSWORD, null);
		URL url = MConfig.getInstance(ctx).getUrlToAddIngredientsWithLoginAndPassword(pseudo, password, rIdentifier);
		if (url != null) {
			request = new AddingIngredientsTask(ctx, this, url, rIdentifier);
			request.execute();
		}		
	}
	
	/**
	 * Lets a caller running its own login flow have the next task result handled as a login.
	 */
	public void setloginFromHomeState() {
		state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN;
	}
	
	public void setState(AuthentificationHelperState s) {
		this.state = s;
	}
	
	/**
	 * Compares the new pseudo case-insensitively with the last saved one before overwriting
	 * PREVIOUS_PSEUDO. Example: previous "Chef" and new "chef" count as the same user; a first
	 * login with no previous pseudo counts as a different one.
	 */
	private void saveLoginNPassword() {
		SharedPreferences.Editor editor = settings.edit();
		if (settings != null) {
			String previousPseudo = settings.getString(PREVIOUS_PSEUDO, null);
			sameAsPreviousUser = (pseudo != null && previousPseudo != null && previousPseudo.equalsIgnoreCase(pseudo));
		} else {
			sameAsPreviousUser = true;
		}
		editor.putString(PSEUDO, pseudo);
		editor.putString(PREVIOUS_PSEUDO, pseudo);
		editor.putString(PASSWORD, password);
		editor.commit();
	}
	
	/**
	 * Drops references and cancels any running task when the helper is finalized; later callbacks
	 * then see a null delegate and context.
	 */
	@Override
	public void finalize() {
		delegate = null;
		ctx = null;
		p_dialog = null;
		if (request != null) {
			request.cancel(true);
			request = null;
		}
	}
	
	/**
	 * Static helper with a fixed OK label; it needs no helper instance.
	 */
	public static void showExceptionDialog(Context ctx, String msgException) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msgException)
       		   .setCancelable(false)
       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       			   public void onClick(DialogInterface dialog, int id) {
       				   dialog.cancel();
       			   }
       		   }
       				);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns true once the delete task has started, not when the server confirms; confirmation
	 * arrives in endOperation under REMOVING_SOME_OF_MY_INGREDIENTS, and the ids are kept by
	 * DeleteIngredientsWithIdsTask for replay.
	 */
	public boolean removeIngredients(String[] arrayIds) {
		boolean removed = false;
		/*
		 * Request to the server to remove several ingredients
		 */
		pseudo = settings.getString(PSEUDO, null);
		password = settings.getString(PASSWORD, null);
		 URL url = MConfig.getInstance(ctx).getRemoveIngredientPatternURL(pseudo, password);
		
		if (url != null) {
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_REMOVING_SOME_OF_MY_INGREDIENTS;
			try {
				request = new DeleteIngredientsWithIdsTask(ctx, this, url, arrayIds);
				request.execute();
				removed = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		return removed;
	}
	
	/**
	 * Returns true once the task has started, or false when MConfig builds no URL; the server
	 * outcome is handled in endOperation.
	 */
	public boolean removeAllIngredients() {
		boolean removed = false;
		/*
		 * Request to the server to remove all ingredients
		 */
		pseudo = settings.getString(PSEUDO, null);
		password = settings.getString(PASSWORD, null);
		
		URL url = MConfig.getInstance(ctx).getRemoveAllIngredientURL(pseudo, password);
		
		if (url != null) {
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_REMOVING_ALL_INGREDIENTS;
			request = new DeleteAllIngredientsTask(ctx, this, url);
			request.execute();
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Sends the review with the stored credentials and no URL check; UserReviewTask keeps the
	 * identifier, rate and review so manageReloadingRequest can resend them.
	 */
	public void addCommentForRecipeWith(Context ctx, String identifier, int rate, String review) {
		pseudo = settings.getString(PSEUDO, null);
		password = settings.getString(PASSWORD, null);

		this.state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_ADD_COMMENT_ON_RECIPE;
		request = new UserReviewTask(this.ctx, this, identifier, rate, review, pseudo, password);
		request.execute();
	}
	
	/**
	 * True when the last saveLoginNPassword stored a pseudo that differed from the previous one,
	 * or when either of them was null.
	 */
	public boolean isUserDifferentFromLast() {
		return !sameAsPreviousUser;
	}
	
}
