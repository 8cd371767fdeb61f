/*
 * Handles Google Cloud Messaging callbacks for the app: it supplies the sender id, records the
 * registration state in shared preferences and turns each received message into a status-bar
 * notification. Registration runs through onRegistered, which stores the id and then POSTs it to
 * the notification URL built by MConfig. onError and a failed POST set the registration flag back
 * to false. onMessage reads the payload, the message id and three item keys from MCommon, and
 * createNotification chooses a target from whichever of recipe id, news URL, deals URL or payload
 * is present. Subclasses supply the resource identifiers behind preference names, strings, icons
 * and activity classes.
 */
package com.calvifen.cookingApps.common_core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class CommonGCMIntentService extends GCMBaseIntentService {
	
	/**
	 * The only sender id, returned as a one-element array by getSenderIds.
	 */
	private static final String SENDER_ID = new String("YOUR_GCM_SENDER_ID");
	public static final String EXTRA_STRING = new String("comeFromNotificationCenter");
	public static final String RECIPE_ID_KEY = new String("recipeId");
	public static final String PAYLOAD_KEY = new String("payload");
	public static final String NEWS_KEY = new String("news");
	public static final String DEALS_KEY = new String("deals");
	public static final String MESSAGE_ID_KEY = new String("messageID");
	/**
	 * Shared-preferences key for the boolean registration flag that setRegistrationState writes
	 * into the file named by getPrefNameString.
	 */
	public static final String REGISTRATION_STATE_KEY = new String("userRegistered");
		
	@Override
	protected String[] getSenderIds(Context context) {
		String[] senderIds = { SENDER_ID };
		return senderIds;
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		// With a null context or null identifiers nothing happens; otherwise the flag is cleared
		// and a short error toast is shown.
		RessourceIdentifiers internationalIdentifier = getRessourceIdentifiers();
		if(context != null && internationalIdentifier != null) {
			setRegistrationState(context, false);
			Toast.makeText(context, internationalIdentifier.getErrorWhileRegistrationNotificationString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets the registration state for the notification system
	 * @param context
	 * @param b_value
	 */
	protected void setRegistrationState(Context context, boolean b_value) {
		// The identifier is dereferenced without a check. Every caller verifies it is non-null
		// first.
		RessourceIdentifiers internationalIdentifier = getRessourceIdentifiers();
		
		// The write uses commit, so the flag is stored synchronously before this method returns.
		SharedPreferences prefsNameTmp = context.getSharedPreferences(internationalIdentifier.getPrefNameString(), 
				Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsNameEditor = prefsNameTmp.edit();
        prefsNameEditor.putBoolean(REGISTRATION_STATE_KEY, b_value).commit();
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		String action = intent.getAction();
		RessourceIdentifiers internationalIdentifier = getRessourceIdentifiers();
		
		// Only the standard GCM receive action is handled, and only when identifiers exist; any
		// other action is ignored.
		if("com.google.android.c2dm.intent.RECEIVE".equals(action) && internationalIdentifier != null) {
			// get content for the message
			String messagePayload = intent.getStringExtra(CommonGCMIntentService.PAYLOAD_KEY);
			// The keys array is read by position: index 0 names the recipe id extra, 1 the news
			// URL and 2 the deals URL, so it needs at least three entries.
			String[] keys = MCommon.getInstance(getApplicationContext()).getNotifItemsKeys();
			if(keys != null) {
				String newsUrl = intent.getStringExtra(keys[1]);
				String dealsUrl = intent.getStringExtra(keys[2]);
				String recipeId = intent.getStringExtra(keys[0]);
				String messageId = intent.getStringExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
				
				// create notification
				createNotification(context, messagePayload, dealsUrl, newsUrl, recipeId, messageId);
			}	
		}
	}
	
	/**
	 * Creates a notification in the statusbar according to the content of the GCM message.
	 * @param context
	 * @param messagePayload
	 * @param url
	 * @param newsUrl
	 * @param recipeId
	 * @param messageId
	 */
	public void createNotification(Context context, String messagePayload, String url, 
			String newsUrl, String recipeId, String messageId) {
		// A null context returns before any notification is built.
		if(context == null) 
			return;

		String notiServiceStr = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(notiServiceStr);
		RessourceIdentifiers internationalIdentifier = getRessourceIdentifiers();
		
		if(internationalIdentifier != null) {
			
			
			// The short text follows a fixed priority: recipe first, then news, otherwise the
			// deals text, which is also used when only a payload is present.
			String shortNotificationString = context.getString((recipeId != null) ? internationalIdentifier.getNotificationShortTextRecipe() : ((newsUrl != null) ? internationalIdentifier.getNotificationShortTextNews() : internationalIdentifier.getNotificationShortTextDeals()));
			Notification notification = new Notification(internationalIdentifier.getIcon25Identifier(), shortNotificationString, System.currentTimeMillis());
			// New notification flags
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			PendingIntent pendingIntent = null;
			
			// verify the content of GCM message: if we get a recipe Id, then create a RecipeActivity
			if(recipeId != null) {
				// Until the home screen has loaded, a tap opens the home class in a new task
				// instead of the recipe screen; the recipe id and message id travel as extras
				// either way.
				Intent notificationIntent = new Intent(context, (!MCommon.homeHasBeenLoaded) ? internationalIdentifier.getHomeClass() : internationalIdentifier.getRecipeClass());
				notificationIntent.putExtra(CommonGCMIntentService.EXTRA_STRING, true);
				notificationIntent.removeExtra(CommonGCMIntentService.PAYLOAD_KEY);
				notificationIntent.removeExtra(CommonGCMIntentService.NEWS_KEY);
				notificationIntent.removeExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
				// A time-based action makes the intent differ under Intent.filterEquals, so
				// PendingIntent.getActivity with request code 0 and no flags does not return an
				// earlier PendingIntent that still carries old extras.
				notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
				if(!MCommon.homeHasBeenLoaded) 
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra(CommonGCMIntentService.RECIPE_ID_KEY, recipeId);
				notificationIntent.putExtra(CommonGCMIntentService.MESSAGE_ID_KEY, messageId);
				
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				
				notification.setLatestEventInfo(context, shortNotificationString, messagePayload, pendingIntent);
				
			}
			// if url is a news then create a MessageReceiverActivity
			else if(newsUrl != null) {
				// News follows the same home-first rule and passes the payload, news URL and
				// message id as extras.
				Intent notificationIntent = new Intent(context, (!MCommon.homeHasBeenLoaded) ? internationalIdentifier.getHomeClass() : internationalIdentifier.getMessageReceiverClass());
				if(!MCommon.homeHasBeenLoaded) 
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra(CommonGCMIntentService.EXTRA_STRING, true);
				notificationIntent.removeExtra(CommonGCMIntentService.RECIPE_ID_KEY);
				notificationIntent.removeExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
				notificationIntent.putExtra(CommonGCMIntentService.PAYLOAD_KEY, messagePayload);
				notificationIntent.putExtra(CommonGCMIntentService.NEWS_KEY, newsUrl);
				notificationIntent.putExtra(CommonGCMIntentService.MESSAGE_ID_KEY, messageId);
				notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				
				notification.setLatestEventInfo(context, shortNotificationString, messagePayload, pendingIntent);
			}
			// if url is a deals then open it with a VIEW intent
			else if(url != null) {
				// Deals open the URL in whatever app handles ACTION_VIEW, and here NEW_TASK is
				// added in every case, unlike the other branches.
				Intent myintent = new Intent(Intent.ACTION_VIEW);
				myintent.setData(Uri.parse(url));
				myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myintent.removeExtra(CommonGCMIntentService.PAYLOAD_KEY);
				myintent.removeExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
				myintent.removeExtra(CommonGCMIntentService.NEWS_KEY);
				myintent.removeExtra(CommonGCMIntentService.RECIPE_ID_KEY);
				myintent.putExtra(CommonGCMIntentService.MESSAGE_ID_KEY, messageId);
				pendingIntent = PendingIntent.getActivity(context, 0, myintent, 0);
				
				notification.setLatestEventInfo(context, shortNotificationString, messagePayload, pendingIntent);
			}
			// otherwise if there is a message then publish this message
			else if(messagePayload != null) {
				// With only a payload the target is always the home class, and the title is the
				// deals short text rather than shortNotificationString.
				Intent notificationIntent = new Intent(context, internationalIdentifier.getHomeClass());
				if(!MCommon.homeHasBeenLoaded) 
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
				notificationIntent.removeExtra(CommonGCMIntentService.RECIPE_ID_KEY);
				notificationIntent.removeExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
				notificationIntent.putExtra(CommonGCMIntentService.EXTRA_STRING, true);
				notificationIntent.putExtra(CommonGCMIntentService.PAYLOAD_KEY, messagePayload);
				notificationIntent.putExtra(CommonGCMIntentService.MESSAGE_ID_KEY, messageId);
				
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context, context.getString(internationalIdentifier.getNotificationShortTextDeals()), messagePayload, pendingIntent);
			}
			// The notification id uses its own check order: recipe id gives 0, then deals URL 1,
			// then news URL 2, else 3. For example, a payload-only message posts with id 3, and a
			// later message with id 3 replaces it.
			notificationManager.notify((recipeId != null) ? 0 : (url != null) ? 1 : ((newsUrl != null) ? 2 : 3), notification);
		}
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		
		RessourceIdentifiers internationalIdentifier = getRessourceIdentifiers();
		
		// ANDROID_ID identifies the device to the server alongside the GCM registration id.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The id is saved locally before the network call, so it stays stored even if the POST
		// fails.
		saveRegistrationId(context, internationalIdentifier, regId);
		
		sendRegistrationIdToServer(context, deviceId,regId);
		
	}
	
	
	/**
	 * Send the Gcm authentification to the notification server
	 * @param ctx
	 * @param deviceId
	 * @param registrationId
	 *
	 */
	public void sendRegistrationIdToServer(Context ctx, String deviceId, String registrationId) {
		RessourceIdentifiers internationalIdentifier = getRessourceIdentifiers();
		
		if(internationalIdentifier != null && ctx != null) {	
			// Registration is marked true before the request. A failed POST is logged and
			// resets it to false.
			setRegistrationState(ctx, true);
			
			HttpClient httpClient = new DefaultHttpClient();
			
			SharedPreferences prefs = ctx.getSharedPreferences(internationalIdentifier.getPrefNameString(), 
					Context.MODE_PRIVATE);
			
			SharedPreferences userFile = ctx.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, 
					Context.MODE_PRIVATE);
			
			String pseudo = (userFile != null && userFile.contains(AuthentificationHelper.PSEUDO)) ? userFile.getString(AuthentificationHelper.PSEUDO, null) :
					null;
				
			String notificationKeys[] = MCommon.getInstance(ctx).getNotifItemsKeys();
			// Each notification preference defaults to true when its key is absent, so a user who
			// never changed settings is registered for recipes, deals and news.
			boolean notifyRecipes = (prefs != null) ? prefs.getBoolean(notificationKeys[0], true) :
				false;
			boolean notifyDeals = (prefs != null) ? prefs.getBoolean(notificationKeys[2], true) :
				false;
			boolean notifyNews = (prefs != null) ? prefs.getBoolean(notificationKeys[1], true) :
				false;
			

			// MConfig encodes the whole request in the URL; a null URL skips the POST and leaves
			// the flag true.
			URL server_url = MConfig.getInstance(ctx).getNotificationURL(ctx, deviceId, registrationId, pseudo, notifyRecipes, notifyDeals, notifyNews);

			if(server_url != null) {
				HttpPost httpPost = new HttpPost(server_url.toString());
				try {
					// The response body is opened and closed without being read; only an
					// IOException changes the stored state.
					HttpResponse response = httpClient.execute(httpPost);
					BufferedReader bufferReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					bufferReader.close();
				} 
				catch (IOException e) {
					setRegistrationState(ctx, false);
					e.printStackTrace();
				}
				finally {
					// Shutting down the connection manager releases the client's connections
					// whether or not the POST succeeded.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}
	
	/**
	 * Saves the registration ID in shared preferences.
	 * @param context
	 * @param internationalIdentifier
	 * @param registrationId
	 */
	public static void saveRegistrationId(Context context, RessourceIdentifiers internationalIdentifier, String registrationId) {
		// The id is stored under the key from getNotificationAuthString; null identifiers store
		// nothing.
		if(internationalIdentifier != null) {
			final SharedPreferences prefs = context.getSharedPreferences(internationalIdentifier.getPrefNameString(), 
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(internationalIdentifier.getNotificationAuthString(), registrationId);
			editor.commit();
		}
	}
	
	@Override
	protected void onUnregistered(Context context, String regId) {
	}
	
	/**
	 * Supplied by each subclass. Every method here calls it again on each use instead of caching
	 * the result.
	 */
	protected abstract RessourceIdentifiers getRessourceIdentifiers();
}
