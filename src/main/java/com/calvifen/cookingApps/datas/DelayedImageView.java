package com.calvifen.cookingApps.datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvifen.cookingApps.background_task.RemoteImageRunnable;
import com.calvifen.cookingApps.common.MThreadExecutor;

public class DelayedImageView extends ImageView {
	
	/**
	 * Methods that have to be implement for the communication with a DelayedImageView
	 */
	public interface DelayedImageViewDelegate {
		/**
		 * Called when a the picture has been downloaded well
		 */
		public void pictureDownloaded();
		/**
		 * Called when a the picture hasn't been downloaded well or this download has been canceled
		 */
		public void pictureNotDownloaded();
	}
	
	/*
	 * Attributes
	 */
	private String 							url 					= null;
	private String 							nameOnDisk				= null;
	private RemoteImageRunnable				task					= null;
	private boolean							alreadyInDownloading	= false;
	private DelayedImageViewDelegate		delegate				= null;

	
	private float rotationAngle	= 0f;
	
	// Result download
	protected boolean pictureHasBeenDownloaded	= false;	// This boolean defines if the picture has been downloaded or not
	protected boolean downloadLaunch			= false;
	
	/*
	 * Constructor
	 */

	public DelayedImageView(final Context context) {
		super(context);	
		rotationAngle = 0f;
	}
	
	public DelayedImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);	
		rotationAngle = 0f;
	}
	
	public DelayedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);	
		rotationAngle = 0f;
	}
	
	/**
	 * This methods allow to rotate a picture when it'll be downloaded
	 * @param angle This params represents an angle which gave the rotation to do to the picture
	 */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	/**
	 * This methods allow to known the file name saved on disk
	 * @return return the file name saved on disk by a remote image thread
	 */
	public String getNameOnDisk() {
		// Throws a NullPointerException until setInfoPathToDownload has stored a name.
		return new String(nameOnDisk);
	}
	
	/**
	 * This methods allow to set needed information for image downloading
	 * @param pictureURL It's the url that gave access to the remote image
	 * @param savedName It's the name of the saved file on the disk.
	 */
	public boolean setInfoPathToDownload(String pictureURL, String savedName) {		

		boolean isNewImageInfo = true;
		
		// The same saved name (case ignored) as the current one counts as the same image. Nothing
		// is reset then, and getPicture will not start a new task. savedName and pictureURL must
		// not be null.
		alreadyInDownloading = nameOnDisk != null ? savedName.equalsIgnoreCase(nameOnDisk) : false;
		
		if (alreadyInDownloading == false) {
		
			// A pending task for the previous image is cancelled before the new url and name
			// replace it.
			if (task != null) {
				task.cancel();
				task = null;			
			}
			
			if (url != null) {
				url = null;
			}
			
			if (nameOnDisk != null) {
				nameOnDisk = null;
			}
			
			url = new String(pictureURL);
			nameOnDisk = new String(savedName);
			
		} else {
			isNewImageInfo = false;
		}
		
		return isNewImageInfo;
	}
	
	/**
	 * This method allows to download picture with a remote image thread
	 */
	public void getPicture(boolean hasToBeCropped, boolean revert) {
		// Skipped when the last setInfoPathToDownload kept the same name, or when no url has been
		// set yet.
		if (alreadyInDownloading == false && url != null) {
			reinitPictureDownloadState();	
			if (task != null && task.cancel()) {
				task = null;
			}

			// Uses the view's current size, which is 0 before the view has been laid out.
			task = new RemoteImageRunnable(getContext(), this, nameOnDisk, url, getWidth(), getHeight(), hasToBeCropped, revert, true);
			MThreadExecutor.getInstance().addRunnable(task, MThreadExecutor.MThreadExecutorType.THUMBNAIL);
		}		
	}
	
	/**
	 * This method allows to stop a picture download
	 */
	public boolean stopDownload() {		
		// With no task this reports true, as if a download had been stopped.
		return (task == null) ? true : task.cancel();
	}
	
	/**
	 * This function reinit the download state attributes.
	 */
	protected void reinitPictureDownloadState() {
		pictureHasBeenDownloaded	= false;
		downloadLaunch 				= false;
	}
	
	/**
	 * This function is used as a callback function when the download has been done
	 */
	public void downloadOver(boolean downloadComplete) {
		// Setting attributes value
		pictureHasBeenDownloaded	= downloadComplete;
		// downloadLaunch ends up true only after a failed download.
		downloadLaunch 				= !pictureHasBeenDownloaded;
		
		// Runs on both success and failure. It rotates the drawable shown, only when that is a
		// BitmapDrawable.
		if (rotationAngle != 0f && getDrawable() instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
			if (bmp != null) {
				int w = bmp.getWidth();
				int h = bmp.getHeight();
	
				// createa matrix for the manipulation
				Matrix mtx = new Matrix();
				// rotate the Bitmap
				mtx.postRotate(rotationAngle);
	
				// recreate the new Bitmap
				Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
	
				BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
				setImageDrawable(bmd);
			}
		}

		// The delegate is told only after any rotation has been applied.
		if (delegate != null) {
			if (downloadComplete == true) {
				delegate.pictureDownloaded();
			} else {
				delegate.pictureNotDownloaded();
			}
		}
	}
	
	/**
	 * This method stores a delegate which will allow us to have communication the object that knows the DelayedImageView 
	 * @param dImgViewDelegate It's a delegate object which will allows some communication with the object which knows this object
	 */
	public void setDelayedImageViewDelegate(DelayedImageViewDelegate dImgViewDelegate) {
		delegate = dImgViewDelegate;
	}
	
}
