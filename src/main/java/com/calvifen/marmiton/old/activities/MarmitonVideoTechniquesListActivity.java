/*
 * Shows a list of video-technique categories and runs Smart ads around it. onCreate builds the
 * list with an empty header layout and a 20dp footer, then starts a MarmitonVideoTechniquesTask on
 * the techniques category URL. The task reports back through endOperation, which either installs
 * the adapter, reads the ad identifiers, creates the banner and interstitial views and requests
 * ads, or shows the task's error in a toast. onResume reloads ads on later returns, using
 * fromBackground (set in onRestart) and advertisementHasBeenOpened to decide what to load. The
 * header that holds the banner stays hidden until the banner's load-completed callback shows it.
 */
package com.calvifen.marmiton.old.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.datas.BannerView;
import com.calvifen.cookingApps.datas.InterstitialView;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.adapter.MarmitonTechniquesVideoAdapter;
import com.calvifen.marmiton.old.background_task.MarmitonVideoTechniquesTask;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.component.MarmitonListActivity;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.NetMetrix;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;

public class MarmitonVideoTechniquesListActivity extends MarmitonListActivity implements RequestTask.RequestTaskDelegate{
	/**
	 * Created in onCreate, given the same identifier entries as the ads in endOperation and
	 * onResume, and released in onDestroy.
	 */
	private NetMetrix netMetrix;
	/**
	 * Running request. It is set to null in endOperation, so onDestroy only cancels a task that
	 * has not finished yet.
	 */
	protected RequestTask task = null;
	
	protected ProgressBar pBar = null;
	/**
	 * Filled in endOperation from the finished task and null before that, so every ad load and
	 * netMetrix call made earlier is skipped. Entries 2, 4, 5, 6 and 7 are read, and 2, 4 and 6
	 * are parsed as ints.
	 */
	protected String [] smartIdentifiers = null;

	//Smart BannerView
	protected BannerView mBannerView = null;
	//Smart InterstitialView
	protected InterstitialView mInterstitialView = null;
	/**
	 * Second interstitial, loaded only in onResume when returning from background.
	 */
	protected InterstitialView wakeUpInterstitialView = null;
	
	
	/**
	 * Shared by both interstitial views, so a state event of type 2 from either one clears
	 * interstitielLoaded.
	 */
	protected SASAdView.OnStateChangeListener interstitialListener = null;
	
	protected SASAdView.AdResponseHandler topBannerResponseHandler = null;
	protected SASAdView.AdResponseHandler interstitialResponseHandler = null;
	
	/**
	 * When true, onResume reloads ads even if an ad was opened, then resets the flag to false.
	 */
	protected boolean goToNextPage = false;	
	/**
	 * Set in onRestart and reset to false at the end of every onResume.
	 */
	protected boolean fromBackground = false;
	protected boolean expandLoaded = false;
	/**
	 * Cleared before each interstitial load, set by the interstitial failure callback and cleared
	 * again by state events of type 2.
	 */
	protected boolean interstitielLoaded = false;
	/**
	 * Computed at the start of onResume and reset to false at its end.
	 */
	protected boolean clickOnSmartAdvertisement = false;
	
	protected LinearLayout expandContainerLayout = null;
	/**
	 * Created in code with AbsListView layout params because it is added as a list header; it
	 * later holds the banner view.
	 */
	protected LinearLayout videoListHeaderMasterLayout = null;
	/**
	 * Created in onCreate, so its posted runnables run on the main thread's looper.
	 */
	protected Handler handler = null;
	
    /** Called when the activity is first created. */
     @Override
     public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            handler = new Handler();
            setContentView(R.layout.marmiton_techniques);
            videoListHeaderMasterLayout = new LinearLayout(this);
            // List header rows must use AbsListView.LayoutParams; a plain ViewGroup params object
            // would not fit the ListView's row layout.
            videoListHeaderMasterLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            expandContainerLayout = (LinearLayout)findViewById(R.id.marmiton_video_technique_expand_container);
            
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.technics_video));        	

            pBar = (ProgressBar)findViewById(R.id.marmiton_video_technique_progress_bar);
            
            // -    -    -    -    Add header    -    -    -    -   
            getListView().addHeaderView(videoListHeaderMasterLayout);
            
            // empty footer below the list
            LinearLayout footer = new LinearLayout(this);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AufConverter.dpToPx(this, 20)));
           
            // Header and footer are both attached before the task can set the adapter in
            // endOperation.
            getListView().addFooterView(footer);
            
            // This activity is passed as the delegate, so the finished task comes back through
            // endOperation.
            this.task = new MarmitonVideoTechniquesTask(MarmitonVideoTechniquesListActivity.this, this,  
            		MConfig.getInstance(this).getMarmitonTechniquesCatURL()					);
            this.task.execute();
    		
			
			// -    -    -    -    Netmetrix Systematic Call   -    -    -    -
    		netMetrix = new NetMetrix(getApplicationContext());
            
    		
    		// -    -    -    -  Intallation du gestionnaire de listener pour le click    -    -    -
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// The row's tag holds the adapter's holder, whose token is forwarded under the
                	// key video_token.
                	MarmitonTechniquesVideoAdapter.MarmitonTechniquesVideoHolder mTV = (MarmitonTechniquesVideoAdapter.MarmitonTechniquesVideoHolder)view.getTag();
                	Intent i = new Intent(MarmitonVideoTechniquesListActivity.this, MarmitonVideoTechniqueListActivity.class);
            		i.putExtra("video_token", mTV.getToken());
            		MCommon.pushIntentWithAnimation(MarmitonVideoTechniquesListActivity.this, i, 0, 0);            		
                }	
            });
     }
     
     @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Icon-only item with id 0; onOptionsItemSelected matches that id to open advanced search.
		MenuItem searchItem = menu.add(0, 0, 0, "");
		searchItem.setIcon(R.drawable.icon_search);
		MenuItemCompat.setShowAsAction(searchItem,MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
     
     @Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		// Ids other than 0 are only passed to super, which also runs after case 0.
 		switch (item.getItemId()) {
 			case 0:
 				Intent i = new Intent(this,MarmitonAdvancedSearchActivity.class);
 				MCommon.pushIntentWithAnimation(this,i,0,0);
 				break;
 		}
 		return super.onOptionsItemSelected(item);
 	}
     
     
     @Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
		// Back finishes with no transition animation and returns true to consume the key; all
		// other keys go to super.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,0);
		}else {
			result = super.onKeyUp(keyCode, event);
		}		
		return result;
	}
     
     @Override
     protected void onStart() { 
     	super.onStart();
     }
     
     @Override
     protected void onDestroy() {
     	if (this.task != null) {
     		// Passing true allows the running task to be interrupted.
     		this.task.cancel(true);
     	}
     	if (netMetrix != null) {
         	netMetrix.onDestroy();
     	}
     	this.task = null;
     	super.onDestroy();
     }
     
     
 	@Override
 	public void endOperation(RequestTask requestTask) {
 		ArrayList<MarmitonVideoTechniquesTask.MarmitonVideoTechniqueCategory> cats;
 		// Content is only used when it is non-null; a non-null task with null content takes the
 		// toast branch instead.
 		if (requestTask != null
 				&& (cats = (ArrayList<MarmitonVideoTechniquesTask.MarmitonVideoTechniqueCategory>)requestTask.getContent()) != null) {
               // on récupère les informations pour smartAdverstising
               smartIdentifiers = requestTask.getSmartAdInformation();
            		   ListView listView = getListView();
	                	   	listView.setAdapter(new MarmitonTechniquesVideoAdapter(MarmitonVideoTechniquesListActivity.this, 0, cats));
	                	   	
	                	   	// -    -    -    -    onListItemClick    -    -    -    -
	                    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				                // Replaces the listener installed in onCreate. This one returns
				                // early when a row has no tag, such as the header and footer
				                // layouts, which get no tag here.
				                @Override
				                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							       	   	MarmitonTechniquesVideoAdapter.MarmitonTechniquesVideoHolder mTV = (MarmitonTechniquesVideoAdapter.MarmitonTechniquesVideoHolder)view.getTag();
							       	if (mTV == null) {
							       		return;
							       	}
							       	Intent i = new Intent(MarmitonVideoTechniquesListActivity.this, MarmitonVideoTechniqueListActivity.class);
								    i.putExtra("video_token", mTV.getToken());
								    MCommon.pushIntentWithAnimation(MarmitonVideoTechniquesListActivity.this, i, 0, 0);
				                }
				            });
	                    listView.setVisibility(View.VISIBLE);
            			// Queued on the main looper, so the header is hidden after endOperation
            			// returns, not in the middle of it.
            			handler.post(new Runnable() {
            				public void run() {
            					videoListHeaderMasterLayout.setVisibility(View.GONE);
            				}
            			});
            		
            		// -    -    -    -    Smart Advertising    -    -    -    -
            		
               //Smart Initialisation
               mBannerView = new BannerView(this);
               //Create interstitialView 
       			mInterstitialView = new InterstitialView(this);
       			// Create an interstitial listener to get the closeEvent
       			interstitialListener = new SASAdView.OnStateChangeListener(){
       				@Override
       				public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
       					switch(stateChangeEvent.getType()) {
       					// Only type 2 is handled; every other state event is ignored.
       					case 2:	    			
       						interstitielLoaded = false;
       						break;
         					}
       				}
       			};
       			// The loader view is disabled right after attaching the listener, so interstitials
       			// show no loading view.
       			mInterstitialView.addStateChangeListener(interstitialListener);
                 // Disable the loader view
                 mInterstitialView.setLoaderView(null);
                 
                 wakeUpInterstitialView = new InterstitialView(this);
                 wakeUpInterstitialView.addStateChangeListener(interstitialListener);
                 // Disable the loader view
                 wakeUpInterstitialView.setLoaderView(null);
                 
     			   // A completed load does nothing here; only a failure sets interstitielLoaded to
     			   // true.
     			   interstitialResponseHandler = new SASAdView.AdResponseHandler() {
  					@Override
  					public void adLoadingCompleted(SASAdElement adElement) {
  					}
  					@Override
  					public void adLoadingFailed(Exception e) {
  						interstitielLoaded = true;
  					}   				
      		    };
     			
             	topBannerResponseHandler = new SASAdView.AdResponseHandler() {
 					@Override
 					public void adLoadingCompleted(SASAdElement adElement) {
 						// Visibility changes are wrapped in runOnUiThread because views may only
 						// be changed on the UI thread.
 						runOnUiThread(new Runnable() {	 							
 							@Override
 							public void run() {
 								if (mBannerView != null) {
 									// The header and the banner are shown together once a banner
 									// ad has loaded; on failure both are set back to GONE.
 									videoListHeaderMasterLayout.setVisibility(View.VISIBLE);
 									mBannerView.setVisibility(View.VISIBLE);
 								}
 							}
 						});
 					}

 					@Override
 					public void adLoadingFailed(Exception e) {
 						runOnUiThread(new Runnable() {	 							
 							@Override
 							public void run() {
 								if (mBannerView != null) {
 									videoListHeaderMasterLayout.setVisibility(View.GONE);
 									mBannerView.setVisibility(View.GONE);
 								}
 							}
 						});
 					}   				
         		};
     			 // Taille en DP    			
    			final int pxVideoBannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        				50, getResources().getDisplayMetrics());
                // applyDimension multiplies dp by the screen density. At density 2.0 the banner is
                // 50 × 2 = 100 px tall and this value is 20 × 2 = 40 px.
                int pxVideoMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        				20, getResources().getDisplayMetrics());
                
                // The banner fills the header's width at a fixed height of pxVideoBannerHeight.
                mBannerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, pxVideoBannerHeight));
     			mBannerView.addStateChangeListener(new SASAdView.OnStateChangeListener(){
     				@Override
     				public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
     					// banner state changes are ignored
    				}
    			});
     			
 				// From here the banner's visibility and the header's visibility are switched
 				// together.
 				videoListHeaderMasterLayout.addView(mBannerView);
 				
               try{
	               	// The interstitial uses entry 2 with true; the banner below uses entry 4 with
	               	// false. Entries 5, 6 and 7 are shared by both. A NullPointerException thrown
	               	// here is caught and ignored, so the banner step still runs.
	               	if (mInterstitialView != null 
	               			&& this.smartIdentifiers != null 
	               			&& MCommon.smartHackCondition(smartIdentifiers)	){
	               		interstitielLoaded = false;
	               		expandLoaded = false;
	               		mInterstitialView.loadAd(Integer.parseInt(smartIdentifiers[6]), smartIdentifiers[5]
	               				, Integer.parseInt(smartIdentifiers[2]), true, smartIdentifiers[7],
	               				interstitialResponseHandler);
	               	}
	           	}catch(NullPointerException npe){}
               
               try{
	               	// Both views are hidden before loading, so nothing shows until
	               	// adLoadingCompleted. A failed load leaves them hidden.
	               	if (mBannerView != null){
	               		//Cache la zone où sera charger la bannière de pub.
	            			videoListHeaderMasterLayout.setVisibility(View.GONE);
	              			mBannerView.setVisibility(View.GONE);            			
	             	}
	               	if (mBannerView != null 
	                  	   && this.smartIdentifiers != null 
	                  	   && MCommon.smartHackCondition(smartIdentifiers)
	                  	   ){
	              			
	                  	   mBannerView.loadAd(Integer.parseInt(smartIdentifiers[6]), smartIdentifiers[5]
	                  	     , Integer.parseInt(smartIdentifiers[4]), false, smartIdentifiers[7], topBannerResponseHandler);
	                  	}
	           	}catch(NullPointerException npe){}
            
            	// The first netMetrix call with real identifiers happens here; the onResume that
            	// ran before the request finished skipped it because smartIdentifiers was still
            	// null.
            	if (smartIdentifiers != null && netMetrix != null) {
     				netMetrix.onResume(Integer.parseInt(smartIdentifiers[6]), smartIdentifiers[5], smartIdentifiers[7]);
     			}			
     	}else if (requestTask != null){
     		// Shown when the task finished without content, using the task's own exception
     		// message.
     		Toast.makeText(this, requestTask.getMsgException(), Toast.LENGTH_SHORT).show();
     	}
 		this.task = null;
 		if(pBar != null){
			pBar.setVisibility(View.GONE);
		}
     }
 	
 	/**
 	 * Navigates like the click listeners, forwarding the tapped row's token as video_token.
 	 */
 	protected void onListItemClick(ListView l, View v, int position, long id) {
 		// get the holder
 		MarmitonTechniquesVideoAdapter.MarmitonTechniquesVideoHolder mTV = (MarmitonTechniquesVideoAdapter.MarmitonTechniquesVideoHolder)v.getTag();
 		// Redirection
 		Intent i = new Intent(MarmitonVideoTechniquesListActivity.this, MarmitonVideoTechniqueListActivity.class);
		i.putExtra("video_token", mTV.getToken());
		MCommon.pushIntentWithAnimation(MarmitonVideoTechniquesListActivity.this, i, 0, 0);
	}
 	
 	/**
	 * Return TRUE if one of the advertisement views has been opened,
 	 * FALSE otherwise or if one of the views is missing
	 */
	protected boolean advertisementHasBeenOpened(){
		// All three views exist only after endOperation has received content, so this returns
		// false before then.
		if (mInterstitialView == null || mBannerView == null || wakeUpInterstitialView == null) {
			return false;
		}
		return (mInterstitialView.isAdWasOpened() || mBannerView.isAdWasOpened() || wakeUpInterstitialView.isAdWasOpened());
	}
 	 	
 	 	@Override
    		protected void onResume() {
    			// The netMetrix call is skipped when the inherited startActivityForResult flag is
    			// set.
    			boolean callNetmetrix = true;
    			if(startActivityForResult){
    				callNetmetrix = false;
    			}
    			super.onResume();
    			//tag de la page
    			AnalyticsTracker.sendScreen(this,"video-technics-themes");
    			
    			// Example: returning after tapping the banner makes this true, so no ads are
    			// reloaded unless goToNextPage is set.
    			clickOnSmartAdvertisement = advertisementHasBeenOpened();
    			if ( !clickOnSmartAdvertisement || goToNextPage) {			
    				if (fromBackground) {
    					// On return from background, the wake-up interstitial loads with the fixed
    					// string "322632" in place of entry 5. Unlike the other loads, this one
    					// does not check smartHackCondition.
    					if (wakeUpInterstitialView != null && this.smartIdentifiers != null) {
    			    	wakeUpInterstitialView.loadAd(Integer.parseInt(this.smartIdentifiers[6]),                				
    		    				"322632"
    		    				, Integer.parseInt(this.smartIdentifiers[2]), true, smartIdentifiers[7],
    		    				interstitialResponseHandler);
    					}
    				} 
    				else {
    					// Coming back from screen-off reloads nothing. Otherwise both ads are
    					// requested exactly as in endOperation, with the header and banner hidden
    					// first.
    					if (!isComeFromScreenOff()) {
        					try{
    		               	if (mInterstitialView != null 
    		               			&& this.smartIdentifiers != null 
    		               			&& MCommon.smartHackCondition(smartIdentifiers)	){
    		               		interstitielLoaded = false;
    		               		expandLoaded = false;
    		               		
    		               		mInterstitialView.loadAd(Integer.parseInt(this.smartIdentifiers[6]),                				
    		               				smartIdentifiers[5]
    		               				, Integer.parseInt(this.smartIdentifiers[2]), true, smartIdentifiers[7],
    		               				interstitialResponseHandler);
    		               	}
    		           	}catch(NullPointerException npe){}
    		           	try{
    		            	if (mBannerView != null){
    		              		//Cache la zone où sera charger la bannière de pub.
    		              		videoListHeaderMasterLayout.setVisibility(View.GONE);
    		              		mBannerView.setVisibility(View.GONE);
    		              		
    		            	}
    		               	if (mBannerView != null 
    		                  	   && this.smartIdentifiers != null 
    		                  	   && MCommon.smartHackCondition(smartIdentifiers)
    		                  	   ){
    		                  	   mBannerView.loadAd(Integer.parseInt(this.smartIdentifiers[6]),                				
    		              	   				smartIdentifiers[5]
    		              	   				, Integer.parseInt(this.smartIdentifiers[4]), false, smartIdentifiers[7], topBannerResponseHandler);
    		                  	}
    		           	}catch(NullPointerException npe){}
    					}
    				}
    				if (goToNextPage) {
    					goToNextPage = false;
    				}
    			}
    			
    			// Runs on every resume that has identifiers, even when no ads were reloaded.
    			if (callNetmetrix && this.smartIdentifiers != null && netMetrix != null) {
    		   			netMetrix.onResume( Integer.parseInt(this.smartIdentifiers[6]), smartIdentifiers[5], smartIdentifiers[7]);
    		   		}
    			this.resetComeFromScreenOff();
                 if (wakeUpInterstitialView != null) {
                	 wakeUpInterstitialView.resetStatusOnClic();
                 }
                 if (mInterstitialView != null) {
                	 mInterstitialView.resetStatusOnClic();
                 }
                 if (mBannerView != null) {
                	 mBannerView.resetStatusOnClic();
                 }
                 // Both flags are cleared so that the next resume starts from onRestart's fresh
                 // value.
                 fromBackground = false;
                 clickOnSmartAdvertisement = false;
                 
                 Intent intent = getIntent();
     			// A notification launch is reported once. messageID and fromPush are then removed,
     			// so on a later resume with the same intent neither test passes, even though
     			// batchPushPayload is left in place.
     			if(intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
     				AnalyticsManager.getInstance()
     				.onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_marmitonvideotechniqueslist), null);
     				intent.removeExtra("messageID");
     				intent.removeExtra("fromPush");
     			}
    		}

    		@Override
    		protected void onPause() {
    			super.onPause();
    			// Called after super.onPause on every pause of this activity.
    			MCommon.handleApplicationClosing(this);
    		}
    		
    		@Override
    		protected void onRestart() {
    		   // fromBackground becomes true only when the shared background flag is set and no ad
    		   // view reports having been opened.
    		   super.onRestart();
    		   // retour du background sans qu'une pub ait été ouverte
    		   if (MCommon.applicationOnBackground && ! advertisementHasBeenOpened()) {
    		      fromBackground = true;
    		   } else {
    		      fromBackground = false;
    		   }
    		   // Cleared after being read, so later restarts start from false until MCommon sets
    		   // it again.
    		   MCommon.applicationOnBackground = false;
    		}
    	
}
