package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.IngredientCategory;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used to download all the ingredients in the JSON files
 * 
 * 
 */
public class RetrieveIngredientsTask extends AccountRequestTask {

	protected ArrayList<IngredientCategory>	ingredientCat	= null;

	public RetrieveIngredientsTask( Context ctx, RequestTaskDelegate d, URL url ) {
		super( ctx, d, url );
	}

	@Override
	protected Void doInBackground( Void... params ) {
		super.doInBackground( params );
		if ( jSon != null ) {
			this.ingredientCat = new ArrayList<IngredientCategory>();
			try {
				// We retrieve the adServer json information for retrieve the selected advertising
				final Context ctx = ( w_ctx != null ) ? this.w_ctx.get() : null;
				MCommon.getInstance( ctx ).setMyIngredientsSmartIdentifier( RequestTask.getSmartAdIdentifiers(jSon) );

				// We get the array of ingredients categories containing the ingredients
				JSONArray jIngredientsCatArray = jSon.getJSONObject( "data" ).getJSONArray( "items" );

				// We save the array in the private external storage file if we
				// can
				if ( ctx != null ) {
					MSaver.getInstance( ctx ).createExternalStoragePrivateFile( ctx, MConfig.MY_INGREDIENTS_FILENAME, jIngredientsCatArray );
				}
				// We parse it into data structures
				final int nbJSonLength = jIngredientsCatArray.length();
				for ( int i = 0; i < nbJSonLength; i++ ) {
					this.ingredientCat.add( new IngredientCategory( jIngredientsCatArray.getJSONObject( i ) ) );
				}

			} catch ( JSONException e ) {
				this.ingredientCat = null;
				RessourceIdentifiers ri = RessourceIdentifiers.getMyResourceIdentifiers();
				Context ctx = ( this.w_ctx != null ) ? this.w_ctx.get() : null;
				this.exceptionMsg = ( ri != null ) && ( ctx != null ) ? ctx.getString( ri.getInternalErrorStringIdentifier() )
						: new String( e.toString() );

			} catch ( Exception e ) {
				this.ingredientCat = null;
				RessourceIdentifiers ri = RessourceIdentifiers.getMyResourceIdentifiers();
				Context ctx = ( this.w_ctx != null ) ? this.w_ctx.get() : null;
				this.exceptionMsg = ( ri != null ) && ( ctx != null ) ? ctx.getString( ri.getInternalErrorStringIdentifier() )
						: e.toString();
			}
		}
		return null;
	}

	@Override
	public Object getContent() {
		return this.ingredientCat;
	}
}
