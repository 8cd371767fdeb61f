/*
 * Loads a user's shopping list from the web or from the cache and hands it to a weakly held
 * listener. forceRequest is set to true before the branch, so the web path runs whenever
 * NetworkUtil reports a network, and the cache is read only when it does not. The web path parses
 * categories with their ingredients, then writes the list, the Smart and an update time to cache
 * and preferences. Both paths then read the phone-side list. onPostExecute passes all three
 * results to the listener.
 */
package com.calvifen.marmiton.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.common.util.NetworkUtil;
import com.calvifen.marmiton.object.Ingredient;
import com.calvifen.marmiton.object.IngredientCategory;
import com.calvifen.marmiton.util.CacheUtil;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class permettant de faire une requete sur la liste de course
 *
 */
public class ShoppingListRequestTask extends RequestTask {

    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two days. The product is computed in int
     * and fits below Integer.MAX_VALUE, so it does not overflow before being widened to long.
     */
    private static final long TIME_INTERVALLE_BETWEEN_UPDATE = 2 * 24 * 60 * 60 * 1000;
	
	/**
	 * A weak reference, so the task does not keep the listener reachable. It is null when no
	 * listener is given.
	 */
	private WeakReference<ShoppingListLoadTaskListener> weakListener;
    private ArrayList<Ingredient> webIngredients;

    /**
     * Read from the phone-side cache after either branch, so it is filled even when the web
     * request fails.
     */
    private ArrayList<Ingredient> phoneIngredients;
    
    private Smart smart;
    private boolean forceRequest;
    private String userId;

    public ShoppingListRequestTask(Context ctx, ShoppingListLoadTaskListener listener, URL url, String userId, boolean forceRequest) {
    	// The base task gets a null listener. Results are delivered only through weakListener in
    	// onPostExecute.
    	super(ctx, (RequestTaskListener) null, url);
    	this.weakListener = (listener != null) ? new WeakReference<ShoppingListLoadTaskListener>(listener) : null;

    	this.forceRequest = forceRequest;
        this.userId = userId;

    }

    @Override
    protected Void doInBackground(Void... args) {
        Context ctx = null;
        // The context may already have been collected. ctx then stays null and is passed on as
        // null to the cache and network helpers.
        if (weakContext != null) {
            ctx = weakContext.get();
        }
    	
    	if ((ctx != null) && (!forceRequest)) {
            SharedPreferences settings = ctx.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);

            long lastCookbookLoad = settings.getLong("last_shopping_list_update_time", 0);
            Calendar cal = Calendar.getInstance();
            long nowTime = cal.getTimeInMillis();

            // A last update three days ago gives 259,200,000 > 172,800,000, so forceRequest
            // becomes true. A missing key reads as 0, so the difference equals the current epoch
            // time and also exceeds the interval.
            if ((nowTime - lastCookbookLoad) > TIME_INTERVALLE_BETWEEN_UPDATE) {
            	this.forceRequest = true;
            }
    	}

        // Le rechargement depuis le web est toujours force
        this.forceRequest = true;

        // On recharge depuis le web si le reseau est disponible, sauf si l'on n'est pas
        // dans le cas de forceRequest et que le cache existe deja.
        if (((forceRequest)
                || (ctx == null) || (!CacheUtil.hasIngredientsInCache(ctx, this.userId)))
                && (NetworkUtil.isNetworkAvailable(ctx))){

            // Sets jSon for the parse below.
            super.doInBackground(args);

            if (jSon != null) {
                try {
                    // The list is created before parsing. After a JSONException it keeps the
                    // ingredients parsed so far and is still delivered, but the cache and
                    // timestamp writes are skipped because they come after the loop.
                    this.webIngredients = new ArrayList<>();

                    final JSONObject jData = jSon.getJSONObject("data");
                    final JSONObject jSonAdServer = jData.getJSONObject("adServer");
                    this.smart = new Smart(jSonAdServer);
                    final JSONArray jIngredientsCatArray = jData.getJSONArray("items");

                    int nbJSonLength = jIngredientsCatArray.length();
                    for(int i = 0 ; i < nbJSonLength ; i++) {
                        final JSONObject jSonTypeDetail = jIngredientsCatArray.getJSONObject(i);
                        final JSONObject jSonCategory = jSonTypeDetail.getJSONObject("category");
                        // One category object is shared by every ingredient in the same group.
                        final IngredientCategory ingredientCategory = new IngredientCategory(jSonCategory);

                        final JSONArray jsonArrayTypeIngredients = jSonTypeDetail.getJSONArray("ingredients");
                        if (jsonArrayTypeIngredients != null) {
                            int lenghtTypeIngredients = jsonArrayTypeIngredients.length();

                            for (int k = 0; k < lenghtTypeIngredients; k++) {
                                final JSONObject jsonIngredient = jsonArrayTypeIngredients.getJSONObject(k);
                                Ingredient ingredient = new Ingredient(jsonIngredient);
                                ingredient.setCategory(ingredientCategory);
                                this.webIngredients.add(ingredient);
                            }
                        }
                    }

                    // This point is reached only when the whole response parsed without exception.
                    if ((this.webIngredients != null) && (this.smart != null)){
                        // sauvegarde de la liste de course en cache
                        CacheUtil.writeShoppingListWeb(ctx, this.webIngredients, this.userId);
                        CacheUtil.writeShoppingListSmart(ctx, this.smart);

                        // Sauvegarde de la date de derniere update de la liste de course
                        if (ctx != null) {
                            // Recuperation des preferences
                            SharedPreferences settings = ctx.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = settings.edit();

                            Calendar cal = Calendar.getInstance();
                            long nowTime = cal.getTimeInMillis();

                            // This is the same key read at the start of doInBackground, so it
                            // feeds the two-day comparison on the next run.
                            prefsEditor.putLong("last_shopping_list_update_time", nowTime);
                            // apply() writes asynchronously and does not block this thread.
                            prefsEditor.apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Lecture du cache
            this.webIngredients = CacheUtil.readShoppingListWeb(ctx, this.userId);
            // This cache read replaces the web fields when no network is available.
            this.smart = CacheUtil.readShoppingListSmart(ctx);
        }

        this.phoneIngredients = CacheUtil.readShoppingListPhone(ctx, this.userId);

        return null;
    }
    
    @Override
    protected void onPostExecute(Void v) {
		// Runs on the main thread. If the listener has been collected, the results are discarded.
		super.onPostExecute(v);
        if (this.weakListener != null){
            ShoppingListLoadTaskListener listener = this.weakListener.get();
            if (listener != null){
                listener.onShoppingListLoadTaskEnd(this.webIngredients, this.phoneIngredients, this.smart);
            }
        }
    }

    /**
     * Interface permettant de savoir quand on a fini de parser les informations
     */
    public interface ShoppingListLoadTaskListener {
        /**
         * Any of the three arguments may be null, for example when jSon was null or the cache had
         * no entry.
         */
        void onShoppingListLoadTaskEnd(ArrayList<Ingredient> webIngredients, ArrayList<Ingredient> phoneIngredients, Smart smart);
    }
}
