/*
 * Loads one recipe picture on whatever thread runs it, from the local picture cache when present
 * or else over HTTP, then hands the result to an ImageView. Downloaded pictures are saved to the
 * thumbnail or fullscreen cache folder on the worker thread. Every view update is posted to the UI
 * thread through the Activity context, so with any other context nothing is shown. cancel sets a
 * volatile flag that is checked before loading, before delivery and again inside each posted
 * update, and DelayedImageView views are told whether the download succeeded.
 */
package com.calvifen.cookingApps.background_task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.datas.DelayedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class RemoteImageRunnable implements Runnable {

	// Fields -------------
	private SoftReference<ImageView> imageViewReference	= null;
	/**
	 * Null when the picture address is malformed; run then skips loading, and the failure path
	 * reports false to a DelayedImageView.
	 */
	private URL url							= null;
	private String identifier				= null;
	/**
	 * Shared between the worker and the posted UI runnables; the path that neither crops nor
	 * reverses reads this field rather than a local copy.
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
	/**
	 * Volatile because cancel is called from a different thread than the one running run, and the
	 * posted UI runnables also read it.
	 */
	private volatile boolean hasToBeCancel	= false;
	
	// Constructor --------
	public RemoteImageRunnable(Context c, ImageView v, String id, String pic, int remotePictureWidth, int remotePictureHeight, boolean shouldCrop, boolean reverte, boolean isThumbnail) {
		imageViewReference	= new SoftReference<ImageView>(v);
		this.remotePictureWidth		= remotePictureWidth;
		this.remotePictureHeight	= remotePictureHeight;
		cropping					= shouldCrop;
		reverteOnX					= reverte;
		// new String(id) throws NullPointerException on a null id, so callers must pass one.
		identifier					= new String(id);
		ctx							= c;
		this.isThumbnailPicture		= isThumbnail;
		this.hasToBeCancel 			= false;
		
		try {
			url	= new URL(pic);
		} catch (MalformedURLException e) {
			url	= null;
			e.printStackTrace();
		} 
	}
	// Methods -----------
	public boolean cancel() {
		hasToBeCancel = true;
		return true;
	}
	// Runs --------------
	@Override
	public void run() {
		Bitmap bMapScaled	= null;
		InputStream is = null;
		if (url != null && !hasToBeCancel) {
			dr = null;
			try { 
				// Etape 0: on vérifie si l'image est deja présente en cache. Si c'est la cas, on assigne la visibilité
				// correspondante à un attribut de cette classe
				isPictureFromCache = MSaver.getInstance(ctx).hasExternalStoragePublicPicture(identifier, isThumbnailPicture ? MSaver.FolderType.RECIPE_THUMBNAIL : MSaver.FolderType.RECIPE_FULLSCREEN);
				if (!isPictureFromCache) {
					// Bypasses any configured proxy and gives up after 7 seconds without data.
					conn = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
					conn.setReadTimeout(7000);
					is = conn.getInputStream();
					dr = Drawable.createFromStream(is, "src");
				} else {
					dr = Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(identifier, isThumbnailPicture ? MSaver.FolderType.RECIPE_THUMBNAIL : MSaver.FolderType.RECIPE_FULLSCREEN));
				}
			} catch(IOException e) {
				dr = null;
			} catch(Exception ex) {
				// Any failure, such as a missing cache file or an unreadable stream, leaves dr
				// null and leads to the failure branch below.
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

		// A cancelled run ends here without notifying a DelayedImageView of either outcome.
		if (imageViewReference != null && !hasToBeCancel) {
			// The view is held by a soft reference and may have been reclaimed. In that case the
			// failure branch runs, and since null is no DelayedImageView, nothing happens.
			final ImageView imageView = imageViewReference.get();

			if (imageView != null && dr != null) {
				// Image successfully loaded
				final Bitmap sourceBitmap = ((BitmapDrawable)dr).getBitmap();
				// We save on SDCard
				if (sourceBitmap != null && !isPictureFromCache)
					MSaver.getInstance(ctx).saveToSDCard(ctx,sourceBitmap, identifier,isThumbnailPicture ? MSaver.FolderType.RECIPE_THUMBNAIL : MSaver.FolderType.RECIPE_FULLSCREEN);

				// With reverteOnX, the cropping flag decides which size the rescaled bitmap uses:
				// the source bitmap's own size when cropping, and the requested remote size
				// otherwise.
				if (cropping) {
					if (reverteOnX) {
						if (sourceBitmap != null)
							bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);

						if (ctx instanceof Activity) {
							// Copied to a final local so the anonymous runnable can capture it.
							final Bitmap bitmap	= bMapScaled;
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
									if (bitmap != null && !hasToBeCancel) {
										imageView.setImageBitmap(bitmap);
									}									
								}
							});
						}
					} else {
						if (ctx instanceof Activity) {
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
									if (sourceBitmap != null && !hasToBeCancel) {
										imageView.setImageBitmap(sourceBitmap);												
									}										
								}
							});
						}
					}
				} else {
					if (reverteOnX) {
						if (sourceBitmap != null)
							bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, -remotePictureWidth, remotePictureHeight, true);							

						if (ctx instanceof Activity) {
							final Bitmap bPicture = bMapScaled;
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
									if (bPicture != null && !hasToBeCancel) {
										imageView.setImageBitmap(bPicture);														
									}										
								}
							});	
						} 
					} else {
						if (ctx instanceof Activity) {
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {										
									// Reads the dr field when the UI thread runs, not when the
									// runnable was posted.
									if (dr != null && !hasToBeCancel) {
										imageView.setImageDrawable(dr);
									}										
								}
							});	
						}
					}
				}

				// Posted after the image update, so the main looper runs it afterwards.
				if (ctx instanceof Activity) {
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					});
				}

				// Success is signalled only after the updates above have been queued, so it runs
				// after them on the UI thread.
				if (imageView instanceof DelayedImageView) {
					if (ctx instanceof Activity) {
						((Activity) ctx).runOnUiThread(new Runnable() {
							public void run() {
								((DelayedImageView) imageView).downloadOver(true);
							}
						});
					}
				}
			} else {

				// Reached when loading failed, the URL was malformed or the view is gone.
				if (imageView instanceof DelayedImageView) {
					if (ctx instanceof Activity) {
						((Activity) ctx).runOnUiThread(new Runnable() {
							public void run() {
								((DelayedImageView) imageView).downloadOver(false);
							}
						});
					}
				}
			}
		}
	}
}
