/*
 * Parses the app settings response into menu entries and, along the way, applies remote switches.
 * It stores the batch and AppsFlyer flags in the "com.calvifen.marmiton" preferences and on the
 * application object, and hands the settings object to SchemizerManager. Only the first element of
 * data.items is read. The steps run in a fixed order so that the schemizer section is in place and
 * the batch flag is known before SchemizerManager.run, and the AppsFlyer flag is applied
 * afterwards. Any JSONException or NullPointerException turns the whole response into a
 * VolleyError.
 */
package com.calvifen.marmiton.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.common.schemizer.SchemizerManager;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.AppSettingsItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsJsonRequest extends JsonRequest<ArrayList<AppSettingsItem>> {

	private static final String ERROR_PARSING = "Error parsing app settings information";
	
	public AppSettingsJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<AppSettingsItem>> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Response<ArrayList<AppSettingsItem>> parseNetworkResponse(NetworkResponse networkResponse) {
		
		String jsonString = new String(networkResponse.data);
		ArrayList<AppSettingsItem> appSettingsItems = new ArrayList<>();
		JSONObject jSon = null, data, jObj;
		AppSettingsItem appSettingsItem;
		try {
			jSon = new JSONObject(jsonString);
			data = jSon.getJSONObject("data");
			if( data != null ) {
				JSONArray items = data.getJSONArray("items");
				// An empty items array skips every step below and still gives a success with an
				// empty list, leaving the stored flags unchanged.
				if( items!= null && items.length() > 0 ) {
					jObj = items.getJSONObject(0);
					if( jObj.has("menuItems") ) {
						JSONArray menuItems = jObj.getJSONArray("menuItems");					
						if( menuItems != null ) {
							int length = menuItems.length();
							for( int i=0; i<length; i++ ) {
								JSONObject appSettingsJson = menuItems.getJSONObject(i);
								appSettingsItem = new AppSettingsItem( appSettingsJson );
								appSettingsItems.add( appSettingsItem );
							}
						}
					}
                    // batch stays false when the key is absent, and in that case the stored
                    // preference and the application flag are left as they were.
                    boolean batch;
                    if( jObj.has("isBatchEnabled") ) {
                        // Only the integer 1 enables batch; a value of 2, an explicit null or an
                        // unconvertible value gives false, because getJSONInt returns 2 or 0.
                        if( getJSONInt( jObj, "isBatchEnabled" ) == 1 ) {
                            batch = true;
                        } else { batch = false; }
						SharedPreferences.Editor editor = MarmitonApplication.getInstance().getSharedPreferences( "com.calvifen.marmiton", Context.MODE_PRIVATE ).edit();
						editor.putBoolean("btach_enable", batch);
						MarmitonApplication.getInstance().setBatchEnable( batch );
						editor.apply();
                    } else {
                        batch = false;
                    }

                    // Fall back to the bundled schemizer configuration
                    if( !jObj.has( "schemizer" ) ) {
						// The raw resource is copied byte by byte and injected into jObj, so
						// SchemizerManager.run below sees a schemizer key even when the server
						// sent none.
						InputStream inputStream = MarmitonApplication.getInstance().getResources().openRawResource(R.raw.schemizer);
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						int ctr;
						try {
							ctr = inputStream.read();
							while (ctr != -1) {
								byteArrayOutputStream.write(ctr);
								ctr = inputStream.read();
							}
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						jObj.put("schemizer", new JSONObject( byteArrayOutputStream.toString() ));
					}

                    // Receives the whole first item plus the batch flag computed above, so this
                    // call must stay after both the batch block and the schemizer fallback.
                    SchemizerManager.run( MarmitonApplication.getInstance(), jObj, batch );

                    boolean appsflyer;
                    // Unlike the batch flag, no default is applied here; a missing key leaves the
                    // preferences and the application untouched.
                    if( jObj.has( "isAppsflyerEnabled" ) ) {
                        if( getJSONInt( jObj, "isAppsflyerEnabled" ) == 1 ) {
                            appsflyer = true;
                        } else { appsflyer = false; }
                        SharedPreferences.Editor editor = MarmitonApplication.getInstance().getSharedPreferences( "com.calvifen.marmiton", Context.MODE_PRIVATE ).edit();
                        editor.putBoolean("appsflyer_enable", appsflyer);
                        MarmitonApplication.getInstance().setAppsFlyerEnable( appsflyer );
                        editor.apply();
                    }
				}
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			return Response.error(new VolleyError(ERROR_PARSING));
		}
		
		return Response.success( appSettingsItems, HttpHeaderParser.parseCacheHeaders( networkResponse ) );
	}

    /**
     * Reads an integer leniently: a missing key, an explicit JSON null or a value that getInt
     * cannot convert all give 0, and the exception is only printed.
     */
    public static int getJSONInt( JSONObject json, String key ) {
        try {
            if( json.has( key ) && !json.isNull( key ) ) {
                return json.getInt( key );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
