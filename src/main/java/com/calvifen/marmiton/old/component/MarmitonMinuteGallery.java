/*
 * Gallery that reports through getIsScrolling whether a fling is still settling. onFling raises
 * the flag. Each item selection schedules a reset of the flag 500 ms later on the view's Handler,
 * cancelling any reset queued earlier, so the flag drops only after selections stop for half a
 * second. With callbacks during fling disabled, the selection that starts this delay arrives when
 * the fling ends.
 */
package com.calvifen.marmiton.old.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.calvifen.android.world.converter.AufConverter;

public class MarmitonMinuteGallery extends Gallery {
	/**
	 * Static, so every construction overwrites it for all instances with 10 dp converted to pixels
	 * for that Context.
	 */
	private static int SCROLLING_THRESHOLD = 0;
	private boolean isScrolling = false;
	protected Handler handler = null;
	protected Runnable pendingRunnable = null;

	public MarmitonMinuteGallery(Context context) {
		super(context);
		SCROLLING_THRESHOLD = AufConverter.dpToPx(context, 10.0f);
		this.setCallbackDuringFling(false); // improve the scrolling by disabling some events
		isScrolling = false;
		addOnItemSelectedListener();
	}

	public MarmitonMinuteGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        SCROLLING_THRESHOLD = AufConverter.dpToPx(context, 10.0f);
        this.setCallbackDuringFling(false); // improve the scrolling by disabling some events
        isScrolling = false;
        addOnItemSelectedListener();
	}
	
	public MarmitonMinuteGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SCROLLING_THRESHOLD = AufConverter.dpToPx(context, 10.0f);
        this.setCallbackDuringFling(false); // improve the scrolling by disabling some events
        isScrolling = false;
        addOnItemSelectedListener();
	}
	
	
	protected void addOnItemSelectedListener() {
		// Created on the thread running the constructor, so the resets it posts run on that
		// thread.
		handler = new Handler();
		
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (pendingRunnable != null) {
					// Removing the previous reset restarts the 500 ms window on each new
					// selection.
					handler.removeCallbacks(pendingRunnable);
				}

				pendingRunnable = null;
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						isScrolling = false;
						// Clearing the field lets the next selection skip removeCallbacks.
						pendingRunnable = null;
					}
				};
				
				handler.postDelayed(pendingRunnable, 500);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
    
	public boolean getIsScrolling() {
		return isScrolling;
	}
	
	 @Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean ret = super.onSingleTapUp(e);
		// After the normal tap handling, the same event is replayed through onDown; super's result
		// is returned unchanged.
		onDown(e);
		
		return (ret);
	}
	 
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	// Set before delegating so getIsScrolling reports true for the whole fling; only the
    	// delayed reset clears it.
    	isScrolling = true;
    	return (super.onFling(e1, e2, velocityX, velocityY));
    }

}
