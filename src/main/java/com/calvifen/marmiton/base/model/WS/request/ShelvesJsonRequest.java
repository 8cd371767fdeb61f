/*
 * Parses a page of shelves into a MarmitonResponse2 of Shelf for Volley. parseNetworkResponse
 * decodes the body as UTF-8, reads data.totalItems and data.items, builds one Shelf per item in
 * server order and wraps them with a null ad server object and cache headers from the same
 * response. The success result is built inside the try block, so any JSON or null failure up to
 * and including that step yields the generic error through a single return.
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Shelf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelvesJsonRequest extends JsonRequest<MarmitonResponse2<Shelf>> {

    // ------>> CONSTANTS <<------

    private static final String WS_KEY_DATA        = "data";         // WS Json Key
    private static final String WS_KEY_TOTAL_ITEMS = "totalItems";   // WS Json Key
    private static final String WS_KEY_ITEMS       = "items";        // WS Json Key

    //  ------>> CONSTRUCTOR<<------

    public ShelvesJsonRequest( int int_Method, String str_Url, String str_RequestBody, Response.Listener<MarmitonResponse2<Shelf>> responseListener, Response.ErrorListener errorListener ) {
        super( int_Method, str_Url, str_RequestBody, responseListener, errorListener );
    }

    // ------>> DATAS / METHODS <<------

    @Override
    protected Response<MarmitonResponse2<Shelf>> parseNetworkResponse( final NetworkResponse networkResponse ) {
        // Set exactly once, either to the success or to the error, and returned at the single
        // exit.
        Response<MarmitonResponse2<Shelf>> objResponse;

        try {
            int int_TotalItems;
            ArrayList<Shelf> list_Elements = null;
            // Naming UTF-8 makes the decoded text independent of the device's default charset.
            String str_Response = new String( networkResponse.data, StandardCharsets.UTF_8 );

            JSONObject json_Object = new JSONObject( str_Response );
            // Get totalItems and items
            JSONObject json_Data = json_Object.getJSONObject( WS_KEY_DATA );
            int_TotalItems = json_Data.getInt( WS_KEY_TOTAL_ITEMS );
            JSONArray json_Elements = json_Data.getJSONArray( WS_KEY_ITEMS );

            if ( json_Elements != null ) {
                int int_ElementsSize = json_Elements.length();
                list_Elements = new ArrayList<Shelf>();
                for ( int int_Loop = 0; int_Loop < int_ElementsSize; int_Loop++ ) {
                    // Each entry must be a JSON object; a non-object entry throws and the whole
                    // page becomes the error.
                    JSONObject items = json_Elements.getJSONObject( int_Loop );
                    list_Elements.add( new Shelf(items) );
                }
            }

            // The null last argument means shelves carry no ad server data; a NullPointerException
            // raised while building this response is also turned into the error below.
            objResponse = Response.success( new MarmitonResponse2<Shelf>( int_TotalItems, list_Elements,
                    MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE, null ), HttpHeaderParser.parseCacheHeaders( networkResponse ) );
        } catch (JSONException | NullPointerException jsonE ) {
            jsonE.printStackTrace();
            // Same error message as the other page parsers, the text of 1024.
            objResponse = Response.error( new VolleyError( String.valueOf( 1024 ) ) );
        }

        return objResponse;
    }
}
