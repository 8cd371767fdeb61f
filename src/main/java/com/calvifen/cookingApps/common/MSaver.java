/*
 * Caches recipe images and JSON data on the device. Bitmaps are saved as PNG into per-type folders
 * under the app's directory on external storage, and each folder is capped by deleting its oldest
 * file before a new one is written. JSON objects and arrays go to the app's private files
 * directory through the Context and are read back from there, or from any path. One shared
 * instance comes from getInstance(). Creating it also runs a one-time cleanup of older thumbnail
 * folders, guarded by preference flags.
 */
package com.calvifen.cookingApps.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSaver {
	
	/**
	 * Each constant names a subfolder of the cache folder built by getFolder. RECIPE_THUMBNAIL and
	 * HOME_RECIPE_THUMBNAIL both map to "cachedThumbnail", so they share one folder and one file
	 * limit.
	 */
	public enum FolderType {
		RECIPE_THUMBNAIL ("cachedThumbnail"), 
		HOME_RECIPE_THUMBNAIL ("cachedThumbnail"), 
		RECIPE_FULLSCREEN ("cachedFullscreen"),
		VIDEO_THUMBNAIL_SD ("videoThumbnailSD"),
		VIDEO_THUMBNAIL_SD_BIS ("videoThumbnailSDBis"),
		VIDEO_THUMBNAIL_HD ("videoThumbnailHD"),
		VIDEO_POSTER_THUMBNAIL ("posterThumbnail"),
		HOME_CAROUSEL_RECIPE_THUMBNAIL ("carouselCachedThumbnail"),
		MUST_HAVE_THUMBNAIL ("mustHaveCachedThumbnail");
		
		private String folderName = null;
		
		FolderType(String name) {
			folderName = new String(name);
		}

		public String toString() {
			return new String(folderName);
		}
	}
	
	private static MSaver instance = null;
	
	private String rootDirectoryForCacheRecipe = null;

	/**
	 * The cleanup runs only when external storage is mounted and resource identifiers exist. Each
	 * flag is set after its folder is deleted, so later instances (for example after freeInstance)
	 * skip the deletion.
	 */
	protected MSaver(Context ctx) {
		rootDirectoryForCacheRecipe = ctx.getCacheDir().getAbsolutePath() + "/";
		
		String state = Environment.getExternalStorageState();
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
    	if (Environment.MEDIA_MOUNTED.equals(state) && rId != null) {
    		SharedPreferences settings = ctx.getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = null;
            if (settings != null) {
            	settingsEditor = settings.edit();
            }
    		if (!settings.getBoolean("cachedThumbnailExtensionModificated", false)) {
    			// This older folder sits directly at the external storage root as
    			// "<folder>-<package>", not under Android/data. Its files are deleted first
    			// because File.delete() does not remove a directory that still holds files.
    			File sdThumbnailDirectory = new File(Environment.getExternalStorageDirectory(), FolderType.RECIPE_THUMBNAIL.toString() + "-" + rId.getMainPackageName());
    			if (sdThumbnailDirectory.exists()) {
    				File lFiles[] = sdThumbnailDirectory.listFiles();
    				for (int i=0; i<lFiles.length; i++) {
    					lFiles[i].delete();
    				}
    				sdThumbnailDirectory.delete();
    			}
    			settingsEditor.putBoolean("cachedThumbnailExtensionModificated", true);
    			settingsEditor.commit();
    		}
    		
    		if (!settings.getBoolean("cachedFullscreenExtensionModificated", false)) {
    			File sdFullScreenDirectory = new File(Environment.getExternalStorageDirectory(), FolderType.RECIPE_FULLSCREEN.toString() + "-" + rId.getMainPackageName());
    			if (sdFullScreenDirectory.exists()) {
    				File lFiles[] = sdFullScreenDirectory.listFiles();
    				for (int i=0; i<lFiles.length; i++) {
    					lFiles[i].delete();
    				}
    				sdFullScreenDirectory.delete();
    			}
    			settingsEditor.putBoolean("cachedFullscreenExtensionModificated", true);
    			settingsEditor.commit();
    		}
    	}
	}
	
	/**
	 * Returns a path relative to the external storage root, such as
	 * "/Android/data/<package>/cache/cachedThumbnail", or null when no resource identifiers are
	 * available. Callers treat null as "do nothing".
	 */
	private static String getFolder(FolderType folderType) {
		String baseFolder = null;
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		if (rId != null) {
			baseFolder = "/Android/data" + File.separator + rId.getMainPackageName() + File.separator + "cache" + File.separator;
			baseFolder += folderType.toString();
		}
		return baseFolder;
	}
	
	public static String getFolder(String folder) {
		String baseFolder = null;
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		if (rId != null) {
			baseFolder = "/Android/data" + File.separator + rId.getMainPackageName() + File.separator + "cache" + File.separator;
			baseFolder += folder;
		}
		return baseFolder;
	}
	
	public static synchronized MSaver getInstance(Context ctx) {
		if (instance == null) {
			instance = new MSaver(ctx);
		}
		return instance;
	}

	public String getRootDirectoryForCacheRecipe() {
		return new String(rootDirectoryForCacheRecipe);
	}

	/**
	 * Serializes the object with the platform default charset and writes it into the app's private
	 * files directory, which is also where the delete, has and context-based read methods look.
	 * MODE_PRIVATE replaces any existing file. Returns false on any IOException.
	 */
	public boolean createExternalStoragePrivateFile(Context ctx, String fileName, JSONObject obj) {
		boolean success = false;
		try {
			InputStream is = new ByteArrayInputStream(obj.toString().getBytes());
			
			OutputStream os = ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
			// For a ByteArrayInputStream, available() is the whole remaining length, so one read
			// fills the buffer with the full JSON text.
			byte[] data = new byte[is.available()];
	        is.read(data);
			try {
		        os.write(data);
				is.close();
			} finally {
				os.close();
			}
			success = true;
		} catch (IOException error) {}
		
		return success;
	}
	
	public void deleteExternalStoragePrivateFile(Context ctx, String fileName) {
		File file = new File(ctx.getFilesDir(), fileName);
		if (file != null) {
			file.delete();
		}
	}
	
	public boolean hasExternalStoragePrivateFile(Context ctx, String fileName) {
		boolean value = false;
		File file = new File(ctx.getFilesDir(), fileName);
		if (file != null) {
			value = file.exists();
		}
		
		return value;
	}
	
	public boolean createExternalStoragePrivateFile(Context ctx, String fileName, JSONArray jSonArray) {
		boolean success = false;
		try {
			InputStream is = new ByteArrayInputStream(jSonArray.toString().getBytes());
			OutputStream os = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] data = new byte[is.available()];
	        is.read(data);
			try {
		        os.write(data);
				is.close();
			} finally {
				os.close();
			}
			success = true;
		} catch (IOException error) {}
		
		return success;
	}

	/**
	 * Reads the file at an arbitrary path one UTF-8 character at a time. Returns null if the file
	 * is missing, unreadable or not valid JSON.
	 */
	public JSONObject getJSONObject(String filePath) {
		JSONObject jObj = null;

		File jFile = new File(filePath);

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(jFile.getAbsolutePath());
			if (inputStream != null) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
				StringBuilder sb = new StringBuilder();
				int cp;
				while ((cp = rd.read()) != -1) {
					sb.append((char) cp);
				}

				String jsonText = sb.toString();
				jObj = new JSONObject(jsonText);
			}
		} catch (JSONException error) {
			jObj = null;
		} catch (IOException error) {
			jObj = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException error) {}
			}
		}

		return jObj;
	}

	
	/**
	 * Lines are joined without their line breaks. JSON does not depend on those breaks, so the
	 * text still parses. Returns null when the file is absent or is not a JSON object.
	 */
	public JSONObject getJSONObject(Context ctx, String fileName) {
    	BufferedReader reader = null;
        StringBuffer content = new StringBuffer();
        JSONObject obj = null;
        try {
        	reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(fileName)));
        	while (reader.ready()) {
        		content.append(reader.readLine());
        	}
        
			obj = new JSONObject(content.toString());
		} catch (IOException error) {
			obj = null;
		} catch (JSONException error) {
			obj = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException error) {}
			}
		}
        return obj;
	}
	
	/**
	 * Same reading scheme as getJSONObject(Context, String), but the text must parse as a JSON
	 * array, otherwise null.
	 */
	public JSONArray getJSONArray(Context ctx, String fileName) {
    	BufferedReader reader = null;
        StringBuffer content = new StringBuffer();
        JSONArray mJSonArray = null;
        try {
        	reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(fileName)));
        	while (reader.ready()) {
        		content.append(reader.readLine());
        	}
        
			mJSonArray = new JSONArray(content.toString());
		} catch (IOException error) {
			mJSonArray = null;
		} catch (JSONException error) {
			mJSonArray = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException error) {}
			}
		}
        return mJSonArray;
	}
	
	/**
	 * Silently does nothing when external storage is not mounted or the bitmap is null.
	 */
	public synchronized void saveToSDCard(Context ctx, Bitmap bitmap, String name, FolderType folderType) {
		String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state) && bitmap != null) {
    		saveFile(ctx, bitmap, name, folderType);
    	}
	}

	/**
	 * VIDEO_THUMBNAIL_SD_BIS has no case here and gets 0. Because of the nbFiles > 0 check in
	 * saveFile, any existing file in that folder is then deleted before each save.
	 */
	private int getMaxAmountOfFiles(FolderType folderType) {
		int maxAmount = 0;

		switch(folderType) {
			case RECIPE_THUMBNAIL:
			case HOME_RECIPE_THUMBNAIL:
			case HOME_CAROUSEL_RECIPE_THUMBNAIL:
			case MUST_HAVE_THUMBNAIL:
			case VIDEO_THUMBNAIL_SD:
				maxAmount = 20;
				break;
			case RECIPE_FULLSCREEN:
			case VIDEO_THUMBNAIL_HD:
			case VIDEO_POSTER_THUMBNAIL:
				maxAmount = 5;
				break;
		}

		return maxAmount;
	}

	/**
	 * A file with the same name is overwritten. Write errors are logged, not thrown, so callers
	 * cannot tell whether the save succeeded.
	 */
	private synchronized void saveFile (Context ctx, Bitmap bitmap,String name, FolderType folderType) {
		String completeFolderName = getFolder(folderType);
		if (completeFolderName != null) {
			File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), completeFolderName);
			sdImageMainDirectory.mkdirs();
			
			File[] files = sdImageMainDirectory.listFiles();
			int nbFiles = 0;
			if (files != null) {
				nbFiles = files.length;
			}
			
			// Drop the oldest cached file once the folder is full
			if ((nbFiles >= getMaxAmountOfFiles(folderType)) && (nbFiles > 0)) {
				// Ascending lastModified order puts the oldest file at index 0. For example, with
				// the limit of 20 and 20 files present, one is removed before the write, so the
				// folder stays at 20.
				Arrays.sort(files, new Comparator<File>(){
					public int compare(File f1, File f2)
				    {
				        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
				    } 
				});
				
				files[0].delete();
			}
			
			File outputFile = new File(sdImageMainDirectory, name);
			OutputStream os = null;
			
			try {
					
				ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				
				InputStream is = new ByteArrayInputStream(stream.toByteArray());
				
				os = new FileOutputStream(outputFile);
				byte[] data = new byte[is.available()];
		        is.read(data);
		        os.write(data);
				is.close();
				os.close();
			} catch (IOException error) {
		        Log.w("ExternalStorage", "Error writing " + outputFile, error);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException error) {}
				}
			}
		}
	}


	/**
	 * Returns false when storage is unmounted or the folder path cannot be built.
	 */
	public synchronized boolean hasExternalStoragePublicPicture(String name, FolderType folderType) {
		boolean boolToReturn = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String fileName = name;
			String completeFolderName = getFolder(folderType);
			if (completeFolderName != null) {
				File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), completeFolderName);
                File file = new File(sdImageMainDirectory, fileName);
                boolToReturn = file.exists();
			}
		}
		return boolToReturn;
	}

	@Override
	public void finalize() {
		rootDirectoryForCacheRecipe = null;
	}
	
	/**
	 * Only clears the static reference. The next getInstance builds a new instance and rechecks
	 * the cleanup flags.
	 */
	public static void freeInstance() {
		instance = null;
	}

	/**
	 * Builds the absolute path whether or not the file exists. Returns null only when storage is
	 * unmounted or no resource identifiers exist. Callers needing existence should use
	 * hasExternalStoragePublicPicture.
	 */
	public synchronized String getPictureCachedFilePath(String name, FolderType folderType) {
		String filePath = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String fileName = name;
			String completeFolderName = getFolder(folderType);
			if (completeFolderName != null) {
				File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory(), getFolder(folderType));
                File file = new File(sdImageMainDirectory, fileName);
                filePath = file.getAbsolutePath();
			}
		}
		return filePath;
	}
}
