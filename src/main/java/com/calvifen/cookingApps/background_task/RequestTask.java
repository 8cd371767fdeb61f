package com.calvifen.cookingApps.background_task;

import android.content.Context;
import android.os.AsyncTask;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.common.object.Smart;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class with utility methods and variables to achieve a connection
 * 
 */
public abstract class RequestTask extends AsyncTask<Void, Void, Void> {
	public interface RequestTaskDelegate {
		void endOperation( RequestTask req );
	}

	protected URL targetURL = null;
	protected WeakReference<RequestTaskDelegate> w_delegate = null;
	protected WeakReference<Context> w_ctx = null;
	protected JSONObject jSon = null;
	protected HttpURLConnection conn = null;
	protected String exceptionMsg = null;
	protected String[] smartIdentifiers = null;
	protected static Smart smartInfo;


	public RequestTask() {
		this.targetURL = null;
		this.w_delegate = null;
		this.jSon = null;
		this.conn = null;
		this.w_ctx = null;
		this.exceptionMsg = null;
		this.smartIdentifiers = null;
	}

	public RequestTask( Context _ctx, RequestTaskDelegate delegate, URL url ) {
		super();
		this.w_delegate = ( ( delegate != null ) ? new WeakReference<RequestTaskDelegate>( delegate ) : null );
		this.w_ctx = ( ( _ctx != null ) ? new WeakReference<Context>( _ctx ) : null );
		if ( url != null ) {
			try {
				this.targetURL = new URL( url.toString() );

			} catch ( MalformedURLException e ) {
				this.targetURL = null;

			} catch ( Exception e ) {
				this.targetURL = null;
			}
		}
	}

	public String getTargetURLString() {
		return ( this.targetURL != null ) ? this.targetURL.toString() : null;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		InputStream netIn = null;
		BufferedReader jSonIn = null;
		RessourceIdentifiers ri = RessourceIdentifiers.getMyResourceIdentifiers();
		Context ctx = ( this.w_ctx != null ) ? this.w_ctx.get() : null;
		if ( ctx != null ) {
			Reachability.reactivateWifi( ctx );
		}
		try {
			// Direct connection, bypassing any system proxy
			this.conn = (HttpURLConnection)this.targetURL.openConnection(Proxy.NO_PROXY);
			this.conn.setConnectTimeout( 7000 );
			this.conn.setReadTimeout( 7000 );
			netIn = this.conn.getInputStream();
			if ( netIn != null ) {
				jSonIn = new BufferedReader( new InputStreamReader( netIn, Charset.forName( "UTF-8" ) ) );
				StringBuilder jSonStr = new StringBuilder();
				int tmpChar;
				while ( ( tmpChar = jSonIn.read() ) != -1 ) {
					jSonStr.append( (char)tmpChar );
				}
				String jSonResult = jSonStr.toString();
				if ( jSonResult != null ) {
					this.jSon = new JSONObject( jSonResult );
					jSonStr.delete( 0, jSonResult.length() );
					this.smartIdentifiers = RequestTask.getSmartAdIdentifiers( this.jSon );

				} else {
					this.jSon = null;
				}
			} else {
				this.jSon = null;
			}

		} catch ( IOException e ) {
			this.jSon = null;
			final Context ctx2 = ( this.w_ctx != null ) ? this.w_ctx.get() : null;
			this.exceptionMsg = ( ( ri != null ) && ( ctx2 != null ) && ( MConfig.getInstance( ctx2 ).isConnectedToInternet() == false ) ) ? ctx2.getString( ri.getNoInternetConnectionStringIdentifier() )
					: new String( e.toString() );

		} catch ( JSONException e ) {
			this.jSon = null;
			final Context ctx2 = ( this.w_ctx != null ) ? this.w_ctx.get() : null;
			this.exceptionMsg = ( ( ri != null ) && ( ctx2 != null ) ) ? ctx2.getString( ri.getInternalErrorStringIdentifier() )
					: new String( e.toString() );

		} catch ( Exception e ) {
			this.jSon = null;
			final Context ctx2 = ( this.w_ctx != null ) ? this.w_ctx.get() : null;
			this.exceptionMsg = ( ( ri != null ) && ( ctx2 != null ) ) ? ctx2.getString( ri.getInternalErrorStringIdentifier() )
					: new String( e.toString() );

		} finally {
			try {
				this.conn.disconnect();
				if ( netIn != null ) {
					netIn.close();
				}
				if ( jSonIn != null ) {
					jSonIn.close();
				}

			} catch ( IOException e2 ) {
				this.exceptionMsg = new String( e2.toString() );

			} catch ( Exception e2 ) {
				this.exceptionMsg = e2.toString();
			}
		}
		return null;
	}

	/**
	 * This method is useful if we need to send a callback to progress bar or
	 * others
	 */
	protected void onProgressUpdate() {
		// override this method in subclass
	}

	/**
	 * Send a callback when the overall process is finished
	 */
	@Override
	protected void onPostExecute( Void result ) {
		final RequestTaskDelegate delegate = ( this.w_delegate != null ) ? this.w_delegate.get() : null;
		if ( delegate != null ) {
			delegate.endOperation( this );
		}
	}

	public abstract Object getContent();

	/**
	 * Returns a copy of the error message. null if no error occurred
	 * 
	 * @return <code>String</code>
	 */
	public String getMsgException() {
		return ( this.exceptionMsg != null ) ? new String( this.exceptionMsg ) : null;
	}

	/**
	 * Get a clone of the root of the jSon file If it fails to do so it returns
	 * a null object
	 * 
	 * @return <code>JsonObject</code>
	 */

	public JSONObject getRootFile() {
		JSONObject jSonClone = null;
		try {
			if ( this.jSon != null ) {
				jSonClone = new JSONObject( this.jSon.toString() );
			}

		} catch ( JSONException e ) {
			jSonClone = null;
		}
		return jSonClone;
	}

	/**
	 * Get the identifiers used to fetch the smart ads
	 * 
	 * @return a copy of the variable, null if an error occurred or if the
	 *         identifiers were not supplied
	 */
	public String[] getSmartAdInformation() {
		String[] smartAdInfo = null;
		if ( this.smartIdentifiers != null ) {
			smartAdInfo = new String[this.smartIdentifiers.length];
			for ( int i = 0; i < this.smartIdentifiers.length; i++ )
				smartAdInfo[i] = this.smartIdentifiers[i];
		}
		return smartAdInfo;
	}

	@Override
	protected void finalize() {
		this.targetURL = null;
		if ( this.conn != null ) {
			this.conn.disconnect();
			this.conn = null;
		}
		this.w_delegate = null;
		this.jSon = null;
		this.w_ctx = null;
		this.exceptionMsg = null;
		this.smartIdentifiers = null;
		try {
			super.finalize();

		} catch ( Throwable e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as getSmartAdInformation but returns a better object instead
	 * 
	 * @return the shared object, null if the identifiers were never supplied
	 */
	public Smart  getSmartAdInformationObject() {
		return RequestTask.smartInfo;
	}
	/**
	 * Retrieves the identifiers which must be used to fetch the correct smart ads
	 * 
	 * @param jSonObj The Json object which contains the information
	 * @return All the indentifiers as an array of string. Null if an error occurred or if no identifiers was found
	 */
	public static String[] getSmartAdIdentifiers(JSONObject jSonObj) {
		String[] smartIdentifiers = null;
		if ( jSonObj != null ) {
			JSONObject tmpJSonObj;
			try {
				tmpJSonObj = jSonObj.getJSONObject( "data" );
				final RessourceIdentifiers identifiers = RessourceIdentifiers.getMyResourceIdentifiers();
				final String[] keys = ( identifiers != null ) ? identifiers.getSmartKeys() : null;
				if ( ( tmpJSonObj != null ) && tmpJSonObj.has( "adServer" ) && ( keys != null ) ) {
					tmpJSonObj = tmpJSonObj.getJSONObject( "adServer" );
					RequestTask.smartInfo = new Smart(tmpJSonObj);
					smartIdentifiers = new String[] { tmpJSonObj.getString( keys[0] ),
					tmpJSonObj.getString( keys[1] ),
					tmpJSonObj.getString( keys[2] ),
					tmpJSonObj.getString( keys[3] ),
					tmpJSonObj.getString( keys[4] ),
					tmpJSonObj.getString( keys[5] ),
					tmpJSonObj.getString( keys[6] ),
					tmpJSonObj.getString( keys[7] ) };
				}

			} catch ( JSONException e ) {
				smartIdentifiers = null;
				e.printStackTrace();
			}
		}
		return smartIdentifiers;
	}
}
