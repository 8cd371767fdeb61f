package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common.MConfig;

public class RemoveRecipeTask extends RequestTask
{
	private boolean		recipeDelete	= false;
	protected static String	recipeIdentifier	= null;

	public RemoveRecipeTask(Context _ctx, RequestTaskDelegate delegate, String _recipeIdentifier, String login, String pass)
	{
		super( _ctx, delegate, MConfig.getInstance( _ctx ).getRemoveRecipeURL( _recipeIdentifier, login, pass ) );
		recipeIdentifier = new String( _recipeIdentifier );
	}

	@SuppressWarnings( "boxing" )
	@Override
	protected Void doInBackground( Void... params )
	{
		super.doInBackground( params );
		if ( jSon != null )
		{
			recipeDelete = jSon.has( "success" );
		}

		return null;
	}

	@Override
	public Object getContent()
	{
		return new Boolean( recipeDelete );
	}

	/**
	 * It can be useful to know which recipe was tried to be deleted Be careful: It is shared between ALL task so DON'T
	 * use unless you know what you are doing
	 * 
	 * @return A copy of the string identifying the recipe. null if there were any problems
	 */
	public static String getLastRecipeIdentifier()
	{
		return ( recipeIdentifier != null ) ? new String( recipeIdentifier ) : null;
	}
}
