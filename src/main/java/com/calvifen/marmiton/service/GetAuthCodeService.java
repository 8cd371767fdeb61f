/*
 * Fetches an auth code for this app in the background and reports the outcome by broadcast. The
 * reply intent carries back every incoming extra, plus either an auth code, an existing access
 * token, or neither when the request failed. ResponseHandler reads the echoed method and user_id
 * to choose its next step.
 */
package com.calvifen.marmiton.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.now.NowAuthService;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * This class requests an auth code from Google Now. Whether this was successful or not,
 * a broadcast with the response is sent so that this can be handled by the {@link ResponseHandler}.
 */
public class GetAuthCodeService extends IntentService {

    private static final String TAG = "MarmitonGoogleNow";

    public GetAuthCodeService() {
        super("GetAuthCodeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String authCode;
        String accessToken;
        Intent i = new Intent("com.calvifen.marmiton.googlenow.BROADCAST");
        Bundle extras = intent.getExtras();
        HashMap<String, String> params = new HashMap<String, String>();
        if (extras != null) {
            // Echoing all incoming extras keeps method and user_id on the reply, and
            // ResponseHandler uses them to route it.
            i.putExtras(extras);
            Serializable paramsExtra = extras.getSerializable("params");
            if (paramsExtra != null) {
                params.putAll((HashMap<String, String>) paramsExtra);
            }
        }
        try {
            authCode = NowAuthService.getAuthCode(this, "YOUR_CLIENT_ID.apps.googleusercontent.com");
            i.putExtra("authCode", authCode);
        } catch (IOException e) {
            Log.i(TAG, "IOException - " + Log.getStackTraceString(e));
        } catch (NowAuthService.TooManyRequestsException e) {
            Log.i(TAG, "TooManyRequestsException - " + Log.getStackTraceString(e));
        } catch (NowAuthService.DisabledException e) {
            Log.i(TAG, "DisabledException - " + Log.getStackTraceString(e));
        } catch (NowAuthService.UnauthorizedException e) {
            Log.i(TAG, "UnauthorizedException - " + Log.getStackTraceString(e));
        } catch (NowAuthService.HaveTokenAlreadyException e) {
            Log.i(TAG, "HaveTokenAlreadyException - " + Log.getStackTraceString(e));
            // An existing token comes back instead of a code; ResponseHandler revokes it and then
            // asks for a new code.
            accessToken = e.getAccessToken();
            i.putExtra("accessToken", accessToken);
        } finally {
            // This runs after every outcome, so a reply goes out even when neither extra was set;
            // setPackage limits delivery to this app.
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }
    }

}
