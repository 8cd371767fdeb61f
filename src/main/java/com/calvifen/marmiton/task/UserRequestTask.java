/*
 * Parses the JSON that the base request task loads and keeps only the first entry of data.items as
 * a MarmitonUser, which getUser then returns.
 */
package com.calvifen.marmiton.task;

import android.content.Context;

import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.object.MarmitonUser;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class permettant de faire une requete sur l'utilisateur
 *
 */
public class UserRequestTask extends RequestTask {
    /**
     * Stays null unless data.items holds at least one entry and parsing succeeds.
     */
    protected MarmitonUser user = null;

    public UserRequestTask(Context ctx, RequestTaskListener listener, URL url) {
        super(ctx, listener, url);
    }

    @Override
    protected Void doInBackground(Void... args) {
        super.doInBackground(args);

        if (jSon != null) {
            try {
                final JSONObject jData = jSon.getJSONObject("data");
                final JSONArray jUserArray = jData.getJSONArray("items");

                // An empty array leaves user null, and entries after the first are ignored.
                if (jUserArray.length() > 0) {
                    final JSONObject jsonMU = jUserArray.getJSONObject(0);
                    this.user = new MarmitonUser(jsonMU);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Accesseurs
     */
    public MarmitonUser getUser() {
        return user;
    }
}
