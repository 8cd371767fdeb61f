package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common.MConfig;

/**
 * Request task which allows the sending of a review to the server
 * 
 * 
 */
public class UserReviewTask extends RequestTask
{
	private Boolean			success;

	protected static String	lastIdentifier	= null;
	protected static int	lastRate		= 0;
	protected static String	lastReview		= null;

	/**
	 * Constructor
	 * 
	 * @param _ctx
	 * @param delegate
	 * @param identifier
	 *            Recipe identifier
	 * @param rate
	 *            Rate
	 * @param review
	 *            Review
	 * @param pseudo
	 * @param password
	 */
	public UserReviewTask(Context _ctx, RequestTaskDelegate delegate, String identifier, int rate, String review, String pseudo, String password) {
		super( _ctx, delegate, MConfig.getInstance( _ctx ).getUserReviewURL( pseudo, password, identifier, Integer.toString( rate ), review ) );
		UserReviewTask.lastIdentifier = new String( identifier );
		UserReviewTask.lastRate = rate;
		UserReviewTask.lastReview = new String( review );
	}

	@SuppressWarnings( "boxing" )
	@Override
	protected Void doInBackground( Void... params )
	{
		super.doInBackground( params );
		if ( jSon != null )
		{
			if ( jSon.has( "success" ) )
			{
				success = true;
			}
			else
			{
				success = false;
			}
		}
		else
		{
			success = false;
		}

		return null;
	}

	@Override
	public Object getContent()
	{
		return success;
	}

	/**
	 * Allows to retrieve the last identifier used during a call to the server Be
	 * careful: Assuming you want to send different identifiers to the server,
	 * this field is shared by all the instances of the object. So, the value may
	 * change in function of the timings You should call this function just to
	 * send the last identifier right after it has been passed to the object in
	 * another thread
	 * 
	 * @return The last identifier successfully used to create the object. Null
	 *         otherwise
	 */
	public static String getLastIdentifier()
	{
		return ( lastIdentifier != null ) ? new String( lastIdentifier ) : null;
	}

	/**
	 * Allows to retrieve the last rating used during a call to the server Be
	 * careful: Assuming you want to send different ratings to the server, this
	 * field is shared by all the instances of the object. So, the value may
	 * change in function of the timings You should call this function just to
	 * send the last identifier right after it has been passed to the object in
	 * another thread
	 * 
	 * @return The last rating successfully used to create the object. 0
	 *         otherwise
	 */
	public static int getLastRate()
	{
		return lastRate;
	}

	/**
	 * Allows to retrieve the last review used during a call to the server Be
	 * careful: Assuming you want to send different reviews to the server, this
	 * field is shared by all the instances of the object. So, the value may
	 * change in function of the timings You should call this function just to
	 * send the last identifier right after it has been passed to the object in
	 * another thread
	 * 
	 * @return The last review successfully used to create the object. null
	 *         otherwise
	 */
	public static String getLastReview()
	{
		return ( lastReview != null ) ? new String( lastReview ) : null;
	}
}
