/*
 * Parses video technique categories from "data.items", each with a label and a token, and gives
 * each category a drawable resource chosen by its token. Tokens are compared case-insensitively
 * against a fixed set of values. A token outside that set keeps drawableIdentifier at 0, so
 * callers need a fallback image. getContent returns the list, or null when nothing was parsed.
 */
package com.calvifen.marmiton.old.background_task;

import android.content.Context;

import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;
import com.calvifen.marmiton.activities.R;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarmitonVideoTechniquesTask extends RequestTask {

    public class MarmitonVideoTechniqueCategory {

        protected String name = null;
        protected String token = null;
        /**
         * 0 means no drawable matched the category's token.
         */
        protected int drawableIdentifier = 0;

        /**
         * Both arguments must be non-null, because the String copy constructor throws on null.
         */
        public MarmitonVideoTechniqueCategory(String name, String token) {
            this.name = new String(name);
            this.token = new String(token);
        }

        public int getDrawableIdentifier() {
            return drawableIdentifier;
        }

        public String getName() {
            // Returns a new String rather than the stored instance.
            return new String(name);
        }

        public String getToken() {
            return new String(token);
        }
    }

    protected ArrayList<MarmitonVideoTechniqueCategory> cats = null;

    public MarmitonVideoTechniquesTask(Context ctx,
                                       RequestTaskDelegate requestTaskDelegate, URL url) {
        super(ctx, requestTaskDelegate, url);
    }

    /**
     * Passes no context, delegate or URL to the parent.
     */
    public MarmitonVideoTechniquesTask() {
        super();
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
                    // An empty array leaves cats null rather than an empty list.
                    if (nbElem > 0) {
                        cats = new ArrayList<MarmitonVideoTechniqueCategory>();
                        MarmitonVideoTechniqueCategory tmpCat = null;

                        for (int i = 0; i < nbElem; i++) {
                            JSONObject tmpJSON = jCat.getJSONObject(i);
                            String token = JSONDataExtractor.getJSONStringData(tmpJSON, "token");
                            // The label and token are passed to the category constructor, which
                            // copies both.
                            tmpCat = new MarmitonVideoTechniqueCategory(JSONDataExtractor.getJSONStringData(tmpJSON, "label"), token);
                            // Example: a token "Viandes" matches "viandes" and gets
                            // R.drawable.viandes, while a token outside the list keeps 0.
                            if (token.equalsIgnoreCase("viandes"))
                                tmpCat.drawableIdentifier = R.drawable.viandes;
                            else if (token.equalsIgnoreCase("legumes"))
                                tmpCat.drawableIdentifier = R.drawable.legumes;
                            else if (token.equalsIgnoreCase("poissons"))
                                tmpCat.drawableIdentifier = R.drawable.poissons;
                            else if (token.equalsIgnoreCase("sauces-entremets"))
                                tmpCat.drawableIdentifier = R.drawable.sauces_entremets;
                            else if (token.equalsIgnoreCase("fruits"))
                                tmpCat.drawableIdentifier = R.drawable.fruits;
                            else if (token.equalsIgnoreCase("patisserie"))
                                tmpCat.drawableIdentifier = R.drawable.patisserie;
                            else if (token.equalsIgnoreCase("service-decoration"))
                                tmpCat.drawableIdentifier = R.drawable.service_decoration;
                            else if (token.equalsIgnoreCase("chocolat-confiserie"))
                                tmpCat.drawableIdentifier = R.drawable.chocolat_confiserie;
                            else if (token.equalsIgnoreCase("inclassables"))
                                tmpCat.drawableIdentifier = R.drawable.inclassables;
                            // Every item is added, whether or not its token matched a drawable.
                            cats.add(tmpCat);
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
        return cats;
    }
}
