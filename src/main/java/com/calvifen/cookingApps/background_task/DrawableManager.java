/*
 * Loads images by identifier from three places in turn: an in-memory map of soft references, a
 * picture cache on external storage kept by MSaver, and an HTTP download that is then saved to
 * that cache. fetchDrawable is the blocking lookup; fetchDrawableOnThread either sets an ImageView
 * at once from memory or runs fetchDrawable in an AsyncTask and sets the bitmap afterward.
 * Full-screen recipe images are rescaled, with the width negated when widthInvert is set.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calvifen.cookingApps.common.MSaver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DrawableManager {
	
	/**
	 * Keyed by identifier, not URL; synchronized because the background task writes to it while
	 * the caller's thread reads and removes entries.
	 */
	private final Map<String, SoftReference<Drawable>> drawableMap;
	
	private MSaver.FolderType folderType;
	protected boolean widthInvert = false;
	
	public DrawableManager(MSaver.FolderType _folderType) {
		drawableMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		folderType = _folderType;
	}
	
	public DrawableManager(MSaver.FolderType _folderType, boolean _widthInvert) {
		drawableMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		folderType = _folderType;
		widthInvert = _widthInvert;
	}
	
	public Drawable fetchDrawable(Context ctx, String urlString, String identifier) {
		
		Drawable drawable = null;
		
		// A null or empty URL returns null even when the identifier is already in memory.
		if ((urlString != null) && !(urlString != null && urlString.equalsIgnoreCase(""))) {
			SoftReference<Drawable> ref = drawableMap.get(identifier);
			// A reference whose drawable was collected yields null here with no reload;
			// fetchDrawableOnThread drops such entries first.
			if (ref != null) {
				drawable = ref.get();
			}
			else {

				boolean isPictureFromCache = MSaver.getInstance(ctx).hasExternalStoragePublicPicture(identifier, folderType);
				
				if (isPictureFromCache) {
					// A cached file that fails to decode falls through to the download.
					drawable = Drawable.createFromPath(MSaver.getInstance(ctx).getPictureCachedFilePath(identifier, folderType));
					if (drawable != null) {
						drawableMap.put(identifier, new SoftReference<Drawable>(drawable));
						return drawable;
					}
				}
				
				// The result is cast to BitmapDrawable and written to the storage cache, so later
				// memory misses read from disk; URL and I/O failures are swallowed and return
				// null.
				try {
					drawable = Drawable.createFromStream(fetch(urlString), "src");
					if (drawable != null) {
						drawableMap.put(identifier, new SoftReference<Drawable>(drawable));
						MSaver.getInstance(ctx).saveToSDCard(ctx, ((BitmapDrawable) drawable).getBitmap(), identifier, folderType);
					}
				}
				catch (MalformedURLException e) {}
				catch (IOException e) {}
				
			}
		}

		return drawable;
	}
	
	public AsyncTask<?, ?, ?> fetchDrawableOnThread(final Context ctx, final String urlString, final String identifier, final SoftReference<ImageView> imageView) {
		
		final ImageView img = imageView.get();
		
		if (img != null) {
			if (drawableMap.containsKey(identifier)) {
				
				Drawable drawable = drawableMap.get(identifier).get();
				if (drawable != null) {
					
					Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
					if (folderType == MSaver.FolderType.RECIPE_FULLSCREEN) {
						
						Bitmap bMapScaled = Bitmap.createScaledBitmap(sourceBitmap, widthInvert ?  -sourceBitmap.getWidth() : sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
						if (bMapScaled != null) img.setImageBitmap(bMapScaled);
					}
					else img.setImageDrawable(drawable);
					
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					// Null here means the view was set synchronously; callers get a task only when
					// loading continues in the background.
					return null;
				}
				else drawableMap.remove(identifier);
			}
			
			AsyncTask<SoftReference<ImageView>, Void, Bitmap> task = new AsyncTask<SoftReference<ImageView>, Void, Bitmap>() {
			    
				protected SoftReference<ImageView> s_imageView = null;
				
				@Override
				protected Bitmap doInBackground(SoftReference<ImageView>... imgs) {
			        Bitmap bitmap = null;
			        // The view stays softly held, so a pending download doesn't keep it alive; it
			        // is checked before fetching and again afterward.
			        s_imageView = imgs[0];
			        if (s_imageView != null && s_imageView.get()!= null) {
				        Drawable drawable = fetchDrawable(ctx, urlString, identifier);
				        if (drawable != null) {
				        	Bitmap b = ((BitmapDrawable) drawable).getBitmap();
				        	
				        	if (folderType == MSaver.FolderType.RECIPE_FULLSCREEN)
				        		bitmap = Bitmap.createScaledBitmap(b, widthInvert ? -b.getWidth() : b.getWidth(), b.getHeight(), true);
					        else bitmap = b;
				        }
			        }
			        return bitmap;
			    }
				
				@Override
			    protected void onPostExecute(Bitmap result) {
					// A cancelled task, a collected view or a failed load leaves the view
					// unchanged.
					if (!isCancelled()) {
						ImageView i = null;
						if (s_imageView != null) i = s_imageView.get();
						if (i != null && result != null) {
							i.setImageBitmap(result);
							if (i != null) i.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
			    }
			};
			
			return task.execute(imageView);
		}
		
		// Also null when the soft reference has already lost its view.
		return null;
	}

	/**
	 * The caller receives the response body as a stream.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			// The whole body is buffered before the finally block shuts the client down, so the
			// returned stream stays readable after the connection is closed.
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	@Override
	protected void finalize() {
		drawableMap.clear();
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
}
