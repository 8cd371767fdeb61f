/*
 * Parses a Volley response listing recipes into Recipe objects. Each recipe gets the Smart from
 * "data.adServer" and a like count that FacebookAction looks up from its page URL. The count from
 * "totalItems" is kept on the request for getTotalItems. A JSON or null-pointer failure becomes an
 * error response with a fixed message.
 */
package com.calvifen.marmiton.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.android.world.component.FacebookAction;
import com.calvifen.common.object.Smart;
import com.calvifen.marmiton.object.Recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipesJsonRequest extends JsonRequest<ArrayList<Recipe>> {

    private static final String ERROR_PARSING = "Error parsing recipes";
    private Smart smartInfo;
    private int totalItems = 0;
    private ArrayList<Recipe> recipes;

    public RecipesJsonRequest(int method, String url, String requestBody, final Response.Listener<ArrayList<Recipe>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<ArrayList<Recipe>> parseNetworkResponse(NetworkResponse networkResponse) {
        // Decoded with the platform default charset, ignoring any charset in the headers.
        String jsonString = new String(networkResponse.data);
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONObject jSonData = obj.getJSONObject("data");
            if(jSonData.has("adServer")){
                JSONObject jsonSmart = jSonData.getJSONObject("adServer");
                smartInfo = new Smart(jsonSmart);
            }
            // Required: a missing count fails the whole response before any recipe is built.
            totalItems = jSonData.getInt("totalItems");

            JSONArray jsonItems = jSonData.getJSONArray("items");
            if (jsonItems!=null) {
                int lenght = jsonItems.length();
                recipes = new ArrayList<Recipe>();
                for (int i=0;i<lenght;i++) {
                    JSONObject jsonRecipe = jsonItems.getJSONObject(i);
                    Recipe recipe = new Recipe(jsonRecipe, smartInfo);
                    // Volley calls parseNetworkResponse on a network dispatcher thread, so this
                    // lookup runs off the UI thread, once per recipe, before the list is
                    // delivered.
                    int likes = FacebookAction.getFacebookLikes(recipe.getPageURL());
                    recipe.setLikes(likes);
                    recipes.add(recipe);
                }
            }

        }  catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        // The list delivered to the listener is the only way to reach recipes, since the field has
        // no getter.
        return Response.success(recipes,
                HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    public Smart getSmartInfo() {
        return smartInfo;
    }

    public int getTotalItems() {
        return totalItems;
    }
}
