/*
 * Loads a list of video categories, then fetches each category's videos with a separate HTTP GET.
 * The inherited request fills jSon, and each entry of "data.items" supplies a label and a token.
 * The token builds a per-category video URL through MConfig, and the "data.items" array of that
 * response is attached with setVideos. A category is kept only when its video request returned
 * status 200 and valid JSON, so the result can be shorter than the category list. The fetches run
 * one after another inside doInBackground.
 */
package com.calvifen.marmiton.old.background_task;

import android.content.Context;

import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.datas.MinuteMarmitonCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarmitonMinuteTask extends RequestTask {

    /**
     * Null when the request gave nothing, the "items" array was empty, or a JSON error came before
     * the list was created; otherwise it may still be empty.
     */
    protected ArrayList<MinuteMarmitonCategory> cats = null;

    public MarmitonMinuteTask(Context ctx,
                              RequestTaskDelegate requestTaskDelegate, URL url) {
        super(ctx, requestTaskDelegate, url);
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (jSon != null) {
            try {
                JSONObject tmpCatContainer = jSon.getJSONObject("data");
                if (tmpCatContainer != null) {
                    JSONArray jCat = tmpCatContainer.getJSONArray("items");

                    int nbElem = jCat.length();
                    // An empty array leaves cats null rather than an empty list.
                    if (nbElem > 0) {
                        cats = new ArrayList<MinuteMarmitonCategory>();
                        MinuteMarmitonCategory tmpCat = null;

                        for (int i = 0; i < nbElem; i++) {
                            // tmpCatContainer is reused for each item and later for the video
                            // response's "data" object.
                            tmpCatContainer = jCat.getJSONObject(i);
                            tmpCat = new MinuteMarmitonCategory(JSONDataExtractor.getJSONStringData(tmpCatContainer, "label"), JSONDataExtractor.getJSONStringData(tmpCatContainer, "token"));
                            String token = tmpCat.getToken();

                            // Fetch the videos of this category
                            String jsonServerResponse = null;
                            JSONObject jsonRoot = null;
                            // A fresh builder, client and request for each category keeps
                            // responses from mixing between iterations.
                            StringBuilder builder = new StringBuilder();
                            HttpClient client = new DefaultHttpClient();
                            HttpGet httpGet = new HttpGet(MConfig.getInstance(MarmitonApplication.getInstance()).getMarmitonMinuteVideoURL(token).toString());
                            try {
                                HttpResponse http_response = client.execute(httpGet);
                                int statusCode = http_response.getStatusLine()
                                        .getStatusCode();
                                // Any other status leaves jsonRoot null, so this category is
                                // dropped.
                                if (statusCode == 200) {
                                    HttpEntity entity = http_response.getEntity();
                                    InputStream content = entity.getContent();
                                    BufferedReader reader = new BufferedReader(
                                            new InputStreamReader(content));
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        builder.append(line);
                                    }
                                    reader.close();
                                    jsonServerResponse = builder.toString();
                                    try {
                                        // Invalid JSON also leaves jsonRoot null and drops the
                                        // category.
                                        jsonRoot = new JSONObject(jsonServerResponse);
                                    } catch (JSONException e) {
                                    }
                                }
                            } catch (ClientProtocolException e) {
                            } catch (IOException e) {
                            } finally {
                                // Releases the client's connections whether or not the request
                                // succeeded; the next category creates a new client.
                                client.getConnectionManager().shutdown();
                            }

                            if (jsonRoot != null) {
                                // A response without "data" or "items" throws here and ends the
                                // whole loop, keeping only the categories already added.
                                tmpCatContainer = jsonRoot.getJSONObject("data");
                                tmpCat.setVideos(tmpCatContainer.getJSONArray("items"));
                                cats.add(tmpCat);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Errors are only logged, and cats keeps whatever it held when the exception
                // occurred.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object getContent() {
        return cats;
    }
}
