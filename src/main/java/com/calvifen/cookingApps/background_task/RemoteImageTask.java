/*
 * Loads one recipe picture as an AsyncTask: doInBackground reads it from the local picture cache
 * or downloads it over HTTP into the dr field. onPostExecute then runs on the UI thread, stores a
 * fresh download in the thumbnail or fullscreen cache folder and shows it. When cropping is set,
 * the bitmap is first cut to the requested width and height by ImageCropper, and reverteOnX builds
 * a rescaled copy before display. The view is held weakly, so a view that has been collected gets
 * nothing.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteImageTask extends AsyncTask<Void, Void, Void> {

	// Fields -------------
	private WeakReference<ImageView> imageViewReference	= null;
	/**
	 * Null for a malformed address, in which case doInBackground does nothing and onPostExecute
	 * finds dr null and leaves the view unchanged.
	 */
	private URL url							= null;
	private String identifier				= null;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask orders these two steps, so
	 * no extra synchronisation is used.
	 */
	private Drawable dr						= null;
	private HttpURLConnection conn			= null;
	private int remotePictureWidth			= 0;
	private int remotePictureHeight			= 0;
	boolean cropping						= false;
	boolean reverteOnX						= false;
	private Context ctx						= null;
	private boolean isPictureFromCache		= false;
	private boolean isThumbnailPicture		= true;	// thumbnails are saved in an other directory than "fullscreen" pictures
	// Constructor --------
	public RemoteImageTask(Context c, ImageView v, String id, String pic, int remotePictureWidth, int remotePictureHeight, boolean shouldCrop, boolean reverte, boolean isThumbnail) {
		imageViewReference	= new WeakReference<ImageView>(v);
		this.remotePictureWidth		= remotePictureWidth;
		this.remotePictureHeight	= remotePictureHeight;
		cropping					= shouldCrop;
		reverteOnX					= reverte;
		// new String(id) throws NullPointerException on a null id, so callers must pass one.
		identifier					= new String(id);
		ctx							= c;
		isThumbnailPicture			= isThumbnail;
		try {
			url	= new URL(pic);
		} catch (MalformedURLException e) {
			url	= null;
			e.printStackTrace();
		} 
	}
	// Tasks -------------
	@Override
	protected Void doInBackground(Void... params) {
		InputStream is = null;
		if(url != null) {
			dr = null;
			try {			

				// Etape 0: on vérifie si l'image est deja présente en cache. Si c'est la cas, on assigne la visibilité
				// correspondante à un attribut de cette classe
				isPictureFromCache = MSaver.getInstance(ctx).hasExternalStoragePublicPicture(identifier, isThumbnailPicture ? MSaver.FolderType.RECIPE_THUMBNAIL : MSaver.FolderType.RECIPE_FULLSCREEN);


				if (!isPictureFromCache) {
					// image is not cached, we need to download it from web
					conn = (HttpURLConnection)url.openConnection();
					conn.setReadTimeout(5000);
					is = conn.getInputStream(); // Throws an IOException
					dr = Drawable.createFromStream(is, "src");
				} else {
					// image is cached, no need to download again
					dr = Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(identifier, isThumbnailPicture ? MSaver.FolderType.RECIPE_THUMBNAIL : MSaver.FolderType.RECIPE_FULLSCREEN));
				}

			} catch(IOException e) {
				dr = null;
			} catch(Exception ex) {
				// Any failure leaves dr null, which onPostExecute treats as nothing to show.
				dr = null;
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
				if(is != null) {
					try {
						is.close();
					} catch(IOException e) {		}
				}
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {
		if (imageViewReference != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null && dr != null) {
				// Image successfully loaded
				Bitmap sourceBitmap	= ((BitmapDrawable)dr).getBitmap();
				// We save on SDCard
				if (sourceBitmap != null && !isPictureFromCache)
					MSaver.getInstance(ctx).saveToSDCard(ctx,sourceBitmap, identifier, isThumbnailPicture ? MSaver.FolderType.RECIPE_THUMBNAIL : MSaver.FolderType.RECIPE_FULLSCREEN);

				// Cropping comes first, so with reverteOnX the rescale uses the cropped bitmap's
				// size; without cropping it uses the requested remote size instead.
				if (cropping) {
					Bitmap cropedBitmap = ImageCropper.crop(sourceBitmap, remotePictureWidth, remotePictureHeight);
					if (reverteOnX) {
						Bitmap bMapScaled = Bitmap.createScaledBitmap(cropedBitmap, -cropedBitmap.getWidth(), cropedBitmap.getHeight(), true);
						imageView.setImageBitmap(bMapScaled);
					} else {
						imageView.setImageBitmap(cropedBitmap);
					}
				} else {
					if (reverteOnX) {
						Bitmap bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -remotePictureWidth, remotePictureHeight, true);		
						imageView.setImageBitmap(bMapScaled);
					} else {
						imageView.setImageBitmap(sourceBitmap);
					}
				}
				// Applied only after a successful load; a failed load leaves the view's scale type
				// as it was.
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}
		cancel(true);
	}
}
