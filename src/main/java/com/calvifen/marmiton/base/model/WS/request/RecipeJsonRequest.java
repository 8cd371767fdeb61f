/*
 * Parses a page of recipes into a MarmitonResponse2 of Recipe together with the page's ad server
 * object. parseNetworkResponse reads data.totalItems, data.adServer and data.items, copies the ad
 * server "target" string into every item before building its Recipe, and keeps only the first of
 * any items that compare equal. Both adServer and its "target" are required: if either is missing,
 * the whole response becomes the generic error rather than recipes without ad data.
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeJsonRequest extends JsonRequest<MarmitonResponse2<Recipe>> {

    // ------>> CONSTANTS <<------

    private static final String WS_KEY_DATA        = "data";         // WS Json Key
    private static final String WS_KEY_TOTAL_ITEMS = "totalItems";   // WS Json Key
    private static final String WS_KEY_ITEMS       = "items";        // WS Json Key
    private static final String WS_KEY_ADSERVER    = "adServer";     // WS Json Key

    //  ------>> CONSTRUCTOR<<------

    public RecipeJsonRequest(int int_Method, String str_Url, String str_RequestBody, Response.Listener<MarmitonResponse2<Recipe>> responseListener, Response.ErrorListener errorListener) {
        super(int_Method, str_Url, str_RequestBody, responseListener, errorListener);
    }

    // ------>> DATAS / METHODS <<------

    @Override
    protected Response<MarmitonResponse2<Recipe>> parseNetworkResponse( final NetworkResponse networkResponse ) {

        int int_TotalItems;
        ArrayList<Recipe> list_Elements = null;
        String str_Response = new String( networkResponse.data );
        JSONObject json_AdServer;

        try {
            JSONObject json_Object = new JSONObject( str_Response );

            // Get totalItems and items
            JSONObject json_Data = json_Object.getJSONObject( WS_KEY_DATA );
            int_TotalItems = json_Data.getInt( WS_KEY_TOTAL_ITEMS );
            // getJSONObject throws when adServer is absent, which aborts the parse through the
            // catch block below.
            JSONObject json_AdServerTemp = json_Data.getJSONObject( WS_KEY_ADSERVER );
            json_AdServer = json_AdServerTemp;
            JSONArray json_Elements = json_Data.getJSONArray( WS_KEY_ITEMS );

            if ( json_Elements != null ) {
                int int_ElementsSize = json_Elements.length();
                list_Elements = new ArrayList<Recipe>();
                for ( int int_Loop = 0; int_Loop < int_ElementsSize; int_Loop++ ) {
                    json_Object = json_Elements.getJSONObject( int_Loop );
                    // Writes the ad server target into each item's JSON so the Recipe constructor
                    // can read it with the recipe fields; this changes the parsed item in place,
                    // and a missing "target" throws here on the first item.
                    json_Object.put("target", json_AdServer.getString("target") );
                    Recipe recipeTemp = new Recipe( json_Object );
                    // The duplicate check relies on Recipe's equality and a linear contains scan,
                    // so n items cost about n²/2 comparisons; the first of an equal pair is kept,
                    // for example items A, B, A give the list [A, B].
                    if ( !list_Elements.contains( recipeTemp ) ) {
                        list_Elements.add( recipeTemp );
                    }
                }
            }

        } catch (JSONException | NullPointerException jsonE ) {
            jsonE.printStackTrace();
            return Response.error( new VolleyError( String.valueOf( 1024 ) ) );
        }

        // The ad server object goes into the response with the list, so callers get ad context
        // from the same page as the recipes.
        return Response.success( new MarmitonResponse2<>( int_TotalItems, list_Elements,
                MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE, json_AdServer ), HttpHeaderParser.parseCacheHeaders( networkResponse ) );
    }
}
