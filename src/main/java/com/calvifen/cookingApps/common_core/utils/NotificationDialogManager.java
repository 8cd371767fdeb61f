/*
 * Shows a dialog of notification on/off switches, keeps each switch in the app's shared
 * preferences, and on OK reports the settings to a notification URL. Labels, sub-labels and
 * preference keys come from MCommon as three arrays read once in the constructor and matched by
 * index. The adapter is handed this manager so it can call notificationDataChange, which saves a
 * toggle at once and sets notifChanged; OK posts only when that flag is set, then clears it. The
 * post runs on its own thread.
 */
package com.calvifen.cookingApps.common_core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.calvifen.cookingApps.adapter.NotificationAdapter;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.datas.NotificationAdapterElement;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotificationDialogManager {
	protected String[] notifItems											= null;
	/**
	 * Preference keys in the same order as notifItems; postNotifParams reads keys 0, 1 and 2, so
	 * at least three are needed.
	 */
	protected String[] notifItemsKeys										= null;
	protected String[] notifSubItems										= null;
	/**
	 * Set by any toggle and cleared once the OK button has started a post.
	 */
	protected boolean notifChanged											= false;
	
	protected RessourceIdentifiers 	internationalIdentifier					= null;

	protected Context ctx													= null;

	public NotificationDialogManager(Context _ctx, RessourceIdentifiers rId) {
		this.ctx = _ctx;
		this.internationalIdentifier = rId;
		this.notifItems = MCommon.getInstance(ctx).getNotifItems();
		this.notifItemsKeys = MCommon.getInstance(ctx).getNotifItemsKeys();
		this.notifSubItems = MCommon.getInstance(ctx).getNotifSubItems();
	}
	
	public void setNotificationDialog() {
		// Without items or identifiers no dialog is shown.
		if (notifItems != null && this.internationalIdentifier!=null) {
		    ArrayList<Boolean> valueArray = new ArrayList<Boolean>();
		    for (int i = 0; i < this.notifItems.length;i++){        
		        valueArray.add(loadNotifPref(ctx,i));
		    }
		    boolean[] booleanArray = toPrimitiveArray(valueArray);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
			builder.setTitle(this.internationalIdentifier.getNotificationDialogTitleIdentifier());
			builder.setIcon(R.drawable.icon);
			builder.setPositiveButton(
					this.internationalIdentifier.getOkStringIdentifier(),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (NotificationDialogManager.this.notifChanged) {
								postNotifParams();
								NotificationDialogManager.this.notifChanged = false;
							}
						}
					});

			builder.setCancelable(true);

			ArrayList<NotificationAdapterElement> elements = new ArrayList<NotificationAdapterElement>();
			for (int i = 0; i < this.notifItems.length;i++){        
				// Uses one index into notifItems, notifSubItems and the loaded states, so
				// notifSubItems must be at least as long as notifItems.
				elements.add(new NotificationAdapterElement(this.notifItems[i],this.notifSubItems[i], booleanArray[i]));
			}
			NotificationAdapter adapter = new NotificationAdapter(this,ctx,0,elements);
			// No click listener is passed for rows; changes arrive only through
			// notificationDataChange.
			builder.setAdapter(adapter,null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * item is the row index into notifItemsKeys; the value is committed right away, so it persists
	 * even if the dialog is cancelled without OK.
	 */
	public void notificationDataChange(int item,boolean isChecked) {
		saveTitlePref(ctx,item,isChecked);
		this.notifChanged = true;
	}
	
	protected static boolean[] toPrimitiveArray(final List<Boolean> booleanList) {
		final boolean[] primitives = new boolean[booleanList.size()];
		int index = 0;
		for (Boolean object : booleanList) {
		    primitives[index++] = object.booleanValue();
		}
		return primitives;
	}
	
	protected boolean loadNotifPref(Context context,int item) {
		boolean result = false;
		if (this.internationalIdentifier!=null) {
			SharedPreferences prefs = 
					context.getSharedPreferences(
							this.internationalIdentifier.getPrefNameString(),
							Context.MODE_PRIVATE);
			// Defaults to true, so every notification type counts as enabled until the user turns
			// it off.
			result = prefs.getBoolean(notifItemsKeys[item], true);
		}
		return result;
	}
	
	protected void saveTitlePref(Context context,int item,boolean value) {
		if (this.internationalIdentifier!=null) {
			SharedPreferences prefs = 
					context.getSharedPreferences(
							this.internationalIdentifier.getPrefNameString(),
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean(this.notifItemsKeys[item], value);
			editor.commit();
		}
	}
	
	/**
	 * Reads the switches from preferences rather than from the dialog, so it sends whatever
	 * saveTitlePref last committed.
	 */
	protected void postNotifParams() {
		Thread thread = new Thread(){  
            @Override  
            public void run() {  
            	SharedPreferences prefs = 
        				NotificationDialogManager.this.ctx.getSharedPreferences(
                        		NotificationDialogManager.this.internationalIdentifier.getPrefNameString(),
        						Context.MODE_PRIVATE);
            	SharedPreferences userInfoTxt = NotificationDialogManager.this.ctx.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
            	HttpClient httpclient = new DefaultHttpClient();
                
            	// The URL is built from the device's ANDROID_ID, a stored notification auth string
            	// (or empty), the user's pseudo if stored, and three switches taken from keys 0, 2
            	// and 1 in that order, each unset switch counting as true.
            	URL url = MConfig.getInstance(NotificationDialogManager.this.ctx).getNotificationURL(NotificationDialogManager.this.ctx, 
            			Settings.Secure.getString(NotificationDialogManager.this.ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID),
                        (prefs!=null)?prefs.getString(
								NotificationDialogManager.this.internationalIdentifier.getNotificationAuthString(),
								""):"",
            				(userInfoTxt!=null && userInfoTxt.contains(AuthentificationHelper.PSEUDO))?userInfoTxt.getString(AuthentificationHelper.PSEUDO, null):null,
        				prefs.getBoolean(NotificationDialogManager.this.notifItemsKeys[0], true),
        				prefs.getBoolean(NotificationDialogManager.this.notifItemsKeys[2], true),
        				prefs.getBoolean(NotificationDialogManager.this.notifItemsKeys[1], true));
                
                // A null URL sends nothing. The POST has no body, so the values travel only in the
                // URL; network errors are ignored and the connection manager is shut down either
                // way.
                if (url != null) {
                	HttpPost httppost = new HttpPost(url.toString());
                	try {                                                                                
                		httpclient.execute(httppost);
        		    } catch (ClientProtocolException e) {                                              
        		    } catch (IOException e) {                                                     
        		    } finally {
        		    	httpclient.getConnectionManager().shutdown();
        		    }                                                                                    
                } 
             }
		};              
		//start the thread which sends data in the background thread           
		thread.start();
	}

	
}
