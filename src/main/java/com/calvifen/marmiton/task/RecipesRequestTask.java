/*
 * Turns the JSON that the base request task loads into a page of recipes and then adds a like
 * count to each one. After the base call fills jSon, it reads data.totalItems, builds a Smart from
 * data.adServer and creates one Recipe per entry of data.items. Every Recipe gets that same Smart.
 * For each recipe, a blocking Facebook Graph FQL request fetches the like count. Callers read the
 * results through the getters once the background work is done.
 */
package com.calvifen.marmiton.task;

import android.content.Context;
import android.os.Bundle;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.object.Recipe;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class permettant de faire une requete sur les recettes
 *
 */
public class RecipesRequestTask extends RequestTask {

    /**
     * Stays null until data.items is parsed, and is set back to null when any JSONException
     * occurs.
     */
    private ArrayList<Recipe> recipes;
    private int totalItems = 0;
    private Smart smart;

    public RecipesRequestTask(Context ctx, RequestTaskListener _listener, URL url) {
        super(ctx, _listener, url);
    }

    @Override
    protected Void doInBackground(Void... args) {
        // This call must come first because it sets jSon. If jSon is left null, recipes stays null
        // and totalItems stays 0.
        super.doInBackground(args);

        if (jSon != null){
            try {
                final JSONObject jData = jSon.getJSONObject("data");
                totalItems = jData.getInt("totalItems");
                final JSONObject jsonSmart = jData.getJSONObject("adServer");
                // The Smart is built before the loop because each Recipe constructor takes it.
                this.smart = new Smart(jsonSmart);
                final JSONArray jArrayRecipes = jData.getJSONArray("items");

                if (jArrayRecipes != null) {
                    int nbJSonLength = jArrayRecipes.length();
                    this.recipes = new ArrayList<>();
                    for(int i = 0 ; i < nbJSonLength ; i++) {
                        Recipe recipe = new Recipe(jArrayRecipes.getJSONObject(i), this.smart);

                        // This makes one synchronous network request per recipe, one after
                        // another. A page of 20 items means 20 requests in a row.
                        int likes = getFacebookLikes(recipe.getPageURL());
                        recipe.setLikes(likes);

                        this.recipes.add(recipe);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any list built so far is dropped, but smart keeps whatever value was assigned
                // before the exception.
                this.recipes = null;
                this.totalItems = 0;
            }
        }

        return null;
    }

    /**
     * Accede a facebook pour recuperer le nombre de "like" de la recette
     *
     * @param recipePageUrl : adresse de la recette
     * @return le nombre de "like"
     */
    private int getFacebookLikes(String recipePageUrl){
        int likes = 0;

        // A null or empty address returns 0 without any network request.
        if ((recipePageUrl == null) || (recipePageUrl.equals(""))) {
            return 0;
        }

        String fqlQuery = "select like_count from link_stat where url=\'" + recipePageUrl + "\'";
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        // The request has no session and no callback. executeAndWait blocks until the response
        // arrives, so it may only run off the main thread, as it does here from doInBackground.
        Request request = new Request(null, "/fql", params, HttpMethod.GET, null);
        Response response = Request.executeAndWait(request);

        Map<String, Object> map = null;
        // With no response or no graph object, map stays null and the method returns 0.
        if ((response != null) && (response.getGraphObject() != null)) {
            map = response.getGraphObject().asMap();
        }

        if (map != null) {
            // Le premier element contient le tableau des resultats de la requete
            ArrayList<Object> dataList = (ArrayList) map.values();
            if (!dataList.isEmpty()) {
                try {
                    // The first map value is expected to be an array whose first element holds
                    // like_count. A missing or malformed value throws an exception that is caught
                    // below, so likes stays 0.
                    JSONObject jsonLikeCount = (JSONObject) ((JSONArray) dataList.get(0)).get(0);
                    if (jsonLikeCount != null) {
                        likes = jsonLikeCount.getInt("like_count");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        return likes;
    }

    /**
     * Accesseurs
     */

    public ArrayList<Recipe> getRecipes() {
        // Returns null before the task finishes, when jSon is null, or after a parse error.
        return recipes;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public Smart getSmart() {
        return smart;
    }
}
