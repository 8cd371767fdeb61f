/*
 * Runs one HTTP request per intent, taking the target URL from the method extra, and broadcasts
 * the status and body back with all incoming extras attached. For the user endpoint, the params
 * map picks the request: without an auth_code it GETs the stored credentials for user_id, and with
 * one it POSTs user_id and auth_code as JSON. Any other URL, such as a token revocation, is a
 * plain GET. Intents with no method extra are dropped and get no broadcast.
 */
package com.calvifen.marmiton.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class sends the request given in the "method" extra (credentials check, auth code POST
 * or token revocation). Once the request has returned, a broadcast is sent back to the application
 * with success or error result. This response should be handled by {@link ResponseHandler}.
 */
public class HttpPostService extends IntentService {

    private static final String TAG = "MarmitonGoogleNow";

    public HttpPostService() {
        super("HttpPostService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpRequest request;
        HttpResponse response;
        HttpTransport httpTransport = new NetHttpTransport();
        String method = intent.getStringExtra("method");
        if (method != null) {
        	Intent i = new Intent("com.calvifen.marmiton.googlenow.BROADCAST");
            Bundle extras = intent.getExtras();
            HashMap<String, String> params = new HashMap<String, String>();
            if (extras != null) {
            	i.putExtras(extras);
            	Serializable paramsExtra = extras.getSerializable("params");
                if (paramsExtra != null) {
                    params.putAll((HashMap<String, String>) paramsExtra);
                }
            }
            SharedPreferences prefs = this.getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
            // The stored alarm id is only logged here; it is empty when nothing was saved.
            String uuid = prefs.getString("google_now_alarm_uuid", "");
            Log.d(TAG, "Alarm " + uuid + " pour " + params.get("user_id"));
            HttpRequestFactory requestFactory = httpTransport.createRequestFactory();
            String url = method;
            try {
                if ((url.equals("https://api.recipes.example/googlenow/user") & !params.containsKey("auth_code")) == true) {
                    // For example, user_id 42 gives a GET on the user endpoint with "/42"
                    // appended.
                    url += "/" + params.get("user_id");
                    request = requestFactory.buildGetRequest(new GenericUrl(url));
                    request.getHeaders().setContentType("application/json").setAccept("application/json").set("Origin","http://www.recipes.example");
                } else if (url.equals("https://api.recipes.example/googlenow/user")) {
                    String payload = "{\"user_id\":\"" + params.get("user_id") + "\",\"auth_code\":\"" + params.get("auth_code") + "\"}";
                    request = requestFactory.buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", payload));
                    request.getHeaders().setContentType("application/json").setAccept("application/json").set("Origin","http://www.recipes.example");
                } else {
                    // Other URLs carry their arguments in the query string, as the revoke URL
                    // built by ResponseHandler does.
                    request = requestFactory.buildGetRequest(new GenericUrl(url));
                }
                    response = request.execute();
                    int statusCode = response.getStatusCode();

                    // A 201 from the POST is folded into 200, so receivers only test for 200.
                    if (statusCode == 201) {
                        statusCode = 200;
                    }

                    i.putExtra("statusCode", statusCode);

                    try {
                        // Only successful replies carry responseText, and the connection is
                        // released even if reading the body throws.
                        if (statusCode == 200 || statusCode == 201) {
                        	i.putExtra("responseText", response.parseAsString().trim());
                        }
                    } finally {
                        response.disconnect();
                    }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Once a method was given, the broadcast is sent on every path, so the caller gets
                // an answer.
                i.setPackage(this.getPackageName());
                sendBroadcast(i);
            }
        }
    }
}
