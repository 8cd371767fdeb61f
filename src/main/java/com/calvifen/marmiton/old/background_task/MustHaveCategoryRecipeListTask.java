/*
 * Loads the recipes of one must-have category as a list of sections, each holding the Recipe
 * objects built from one "Value" array. A network response is saved to private storage under a
 * name built from the category id. When the request yields nothing, that saved copy is read
 * instead. getContent returns the sections, or null when no JSON was available or parsing failed.
 */
package com.calvifen.marmiton.old.background_task;

import android.content.Context;

import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.datas.Recipe;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MustHaveCategoryRecipeListTask extends RequestTask {

    /**
     * Each section matches one entry of "data.items" and keeps that entry's response order.
     */
    public static class MustHaveCategorySection {
        public ArrayList<Recipe> recipes = new ArrayList<Recipe>();
    }

    protected ArrayList<MustHaveCategorySection> sections = null;
    protected String mustHaveCategoryId = null;

    public MustHaveCategoryRecipeListTask(Context ctx, RequestTaskDelegate requestTaskDelegate, URL url, String catId) {
        super(ctx, requestTaskDelegate, url);
        // catId must be non-null, because the String copy constructor throws on null.
        mustHaveCategoryId = new String(catId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        Context ctx = w_ctx != null ? w_ctx.get() : null;
        if (jSon != null) {
            // Example: category id "12" is stored under "MustHaveCategorySection_12", so each
            // category keeps its own saved file.
            MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, "MustHaveCategorySection_" + mustHaveCategoryId, jSon);
        } else {
            jSon = MSaver.getInstance(ctx).getJSONObject(ctx, "MustHaveCategorySection_" + mustHaveCategoryId);
        }


        if (jSon != null) {
            try {
                JSONObject tmpCatContainer = jSon.getJSONObject("data");
                if (tmpCatContainer != null) {
                    JSONArray jCat = tmpCatContainer.getJSONArray("items");
                    if (jCat != null) {
                        int nbElem = jCat.length();
                        sections = new ArrayList<MustHaveCategorySection>();

                        for (int i = 0; i < nbElem; i++) {
                            tmpCatContainer = jCat.getJSONObject(i);
                            if (tmpCatContainer != null) {
                                JSONArray rArray = tmpCatContainer.getJSONArray("Value");

                                // An item whose "Value" is missing throws rather than being
                                // skipped, which ends parsing through the catch below.
                                if (rArray != null) {
                                    int nbElemBis = rArray.length();
                                    MustHaveCategorySection sec = new MustHaveCategorySection();
                                    for (int j = 0; j < nbElemBis; j++) {
                                        sec.recipes.add(new Recipe(rArray.getJSONObject(j), true));
                                    }
                                    sections.add(sec);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Resetting sections discards any partly filled list, so callers never see a
                // half-finished parse.
                exceptionMsg = e.toString();
                sections = null;
            }
        }

        return null;
    }

    @Override
    public Object getContent() {
        return sections;
    }
}
