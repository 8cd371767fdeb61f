/*
 * Builds a list of MustHaveCategory objects from a JSON response, either fetched over the network
 * through the inherited doInBackground or read back from a locally saved copy. A timestamp in the
 * private preferences decides which source is used. With no timestamp, or one at least a day old,
 * the timestamp is reset and the network is used; otherwise the saved JSON is read, and the
 * network is used only if nothing is stored. Any JSON obtained is then saved, a null result is
 * replaced by the saved copy, and the "data.items" array is parsed into the list that getContent
 * returns.
 */
package com.calvifen.marmiton.old.background_task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.marmiton.old.datas.MustHaveCategory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselPictureListTask extends RequestTask {
    /**
     * Preference keys holding the epoch-millisecond time of the last network fetch;
     * mustHaveCatOnHome picks which key each task instance reads and writes.
     */
    private static final String LAST_RETRIEVAL_OF_MY_CAROUSEL_PICTURE_LIST = "lastRetrievalOfCarouselPictureList";
    private static final String LAST_RETRIEVAL_OF_MY_MUST_HAVE_PICTURE_LIST = "lastRetrievalOfMustHavePictureList";

    /**
     * Stays null until parsing succeeds and is reset to null on a JSON error, so callers of
     * getContent must handle null.
     */
    protected ArrayList<MustHaveCategory> mCat = null;
    protected SharedPreferences settings = null;
    protected boolean mustHaveCatOnHome = false;

    public CarouselPictureListTask(Context context, RequestTaskDelegate requestTaskDelegate, URL url, boolean mustHaveCatOnHome) {
        super(context, requestTaskDelegate, url);
        settings = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        this.mustHaveCatOnHome = mustHaveCatOnHome;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences.Editor editor = settings.edit();
        //check delay
        if (settings.contains(mustHaveCatOnHome ? LAST_RETRIEVAL_OF_MY_CAROUSEL_PICTURE_LIST : LAST_RETRIEVAL_OF_MY_MUST_HAVE_PICTURE_LIST)) {
            //Check if last retrieval < delay
            long beforeDateTime = settings.getLong(mustHaveCatOnHome ? LAST_RETRIEVAL_OF_MY_CAROUSEL_PICTURE_LIST : LAST_RETRIEVAL_OF_MY_MUST_HAVE_PICTURE_LIST, 0);
            long todayDateTime = new Date().getTime();
            //if 24 hours without retrieving data, clear stored ones
            if (todayDateTime - beforeDateTime >= DateUtils.DAY_IN_MILLIS) {
                editor.remove(mustHaveCatOnHome ? LAST_RETRIEVAL_OF_MY_CAROUSEL_PICTURE_LIST : LAST_RETRIEVAL_OF_MY_MUST_HAVE_PICTURE_LIST);
                editor.apply();
                //saving date time for next use
                editor.putLong(mustHaveCatOnHome ? LAST_RETRIEVAL_OF_MY_CAROUSEL_PICTURE_LIST : LAST_RETRIEVAL_OF_MY_MUST_HAVE_PICTURE_LIST, todayDateTime);
                editor.apply();
                super.doInBackground(params);
            } else {
                // last update under 24 hours, so retrieve data from storage
                Context ctx = w_ctx != null ? w_ctx.get() : null;
                jSon = MSaver.getInstance(ctx).getJSONObject(ctx, mustHaveCatOnHome ? MConfig.MUST_HAVE_RECIPE_CAROUSEL : MConfig.MUST_HAVE_RECIPE);
                // Ad identifiers are read from the same saved object, which may be null at this
                // point.
                smartIdentifiers = RequestTask.getSmartAdIdentifiers(jSon);
                // Nothing has been saved yet, so the network is used even though a day has not
                // passed.
                if (jSon == null) {
                    super.doInBackground(params);
                }
            }
        } else {
            //1st retrieval of data
            editor.putLong(mustHaveCatOnHome ? LAST_RETRIEVAL_OF_MY_CAROUSEL_PICTURE_LIST : LAST_RETRIEVAL_OF_MY_MUST_HAVE_PICTURE_LIST, new Date().getTime());
            editor.apply();
            super.doInBackground(params);
        }
        Context ctx = w_ctx != null ? w_ctx.get() : null;
        // A non-null jSon here comes either from the network or from storage, and both are written
        // back, so the file is rewritten even on a cache hit.
        if (jSon != null) {
            MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, mustHaveCatOnHome ? MConfig.MUST_HAVE_RECIPE_CAROUSEL : MConfig.MUST_HAVE_RECIPE, jSon);
        } else {
            // When the request leaves jSon null, the last saved copy is used, so a failed request
            // can still yield the previously stored list.
            jSon = MSaver.getInstance(ctx).getJSONObject(ctx, mustHaveCatOnHome ? MConfig.MUST_HAVE_RECIPE_CAROUSEL : MConfig.MUST_HAVE_RECIPE);
            smartIdentifiers = RequestTask.getSmartAdIdentifiers(jSon);
        }
        if (jSon != null) {
            try {
                JSONObject tmpCatContainer = jSon.getJSONObject("data");
                if (tmpCatContainer != null) {
                    JSONArray jCat = tmpCatContainer.getJSONArray("items");
                    if (jCat != null) {
                        int nbElem = jCat.length();
                        // An empty "items" array yields an empty list rather than null.
                        mCat = new ArrayList<MustHaveCategory>();
                        MustHaveCategory tmpCat = null;

                        for (int i = 0; i < nbElem; i++) {
                            tmpCat = new MustHaveCategory(jCat.getJSONObject(i));
                            mCat.add(tmpCat);
                        }
                    }
                }
            } catch (JSONException e) {
                // Clearing mCat makes sure a partly built list is never returned after a parse
                // error.
                exceptionMsg = e.toString();
                mCat = null;
            }
        }
        return null;
    }

    @Override
    public Object getContent() {
        return mCat;
    }
}
