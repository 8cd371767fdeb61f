/*
 * Parses technique videos from the "data.items" array of the inherited request's JSON, building a
 * MarmitonTechniqueVideo for each item whose "videoId" is not 0. The nested video type extends
 * MarmitonMinuteVideo with text and difficulty fields and supports copying through a copy
 * constructor.
 */
package com.calvifen.marmiton.old.background_task;

import android.content.Context;

import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;
import com.calvifen.marmiton.old.datas.MarmitonMinuteVideo;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarmitonVideoTechniqueTask extends RequestTask {

    /**
     * Null when there is no response, the array is empty, or parsing fails first; it becomes an
     * empty list when every item has videoId 0.
     */
    protected ArrayList<MarmitonTechniqueVideo> videos = null;

    public MarmitonVideoTechniqueTask(Context ctx,
                                      RequestTaskDelegate requestTaskDelegate, URL url) {
        super(ctx, requestTaskDelegate, url);
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (jSon != null) {
            try {
                JSONObject jContainer = jSon.getJSONObject("data");
                if (jContainer != null) {
                    JSONArray jCat = jContainer.getJSONArray("items");

                    int nbElem = jCat.length();
                    if (nbElem > 0) {
                        videos = new ArrayList<MarmitonTechniqueVideo>();
                        MarmitonTechniqueVideo tmpVid = null;

                        for (int i = 0; i < nbElem; i++) {
                            JSONObject tmpJSON = jCat.getJSONObject(i);
                            if (tmpJSON != null) {
                                //In certains cases, the technique video id is set to 0
                                if (JSONDataExtractor.getJSONIntData(tmpJSON, "videoId") != 0) {
                                    tmpVid = new MarmitonTechniqueVideo(tmpJSON);
                                    videos.add(tmpVid);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    public Object getContent() {
        return videos;
    }

    public class MarmitonTechniqueVideo extends MarmitonMinuteVideo {
        protected String text = null;
        protected String difficulty = null;

        public MarmitonTechniqueVideo(JSONObject result) {
            // The parent reads the video and page URLs from the "sdURL" and "pageURL" keys of each
            // item.
            super(result, "sdURL", "pageURL");
            text = JSONDataExtractor.getJSONStringData(result, "text");
            difficulty = JSONDataExtractor.getJSONStringData(result, "difficulty");
        }

        /**
         * The parent's fields come from super(source), and text and difficulty are copied through
         * the getters, which return new strings.
         */
        public MarmitonTechniqueVideo(MarmitonTechniqueVideo source) {
            super(source);
            this.text = source.getText();
            this.difficulty = source.getDifficulty();
        }

        public String getText() {
            return text != null ? new String(text) : null;
        }

        public String getDifficulty() {
            return difficulty != null ? new String(difficulty) : null;
        }

        /**
         * Returns an independent instance built by the copy constructor, narrowing the return type
         * to this subclass.
         */
        @Override
        public MarmitonTechniqueVideo copy() {

            return new MarmitonTechniqueVideo(this);
        }

    }
}
