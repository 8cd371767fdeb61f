package com.calvifen.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files of serialized objects kept in folders of the app's cache.
 */
public class CommonCacheUtil {

	/** The cache folder of this name, made when missing. */
	public static File getCacheDirectory(Context context, String folder) throws FileNotFoundException {
		File dir = new File(context.getCacheDir(), folder);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new FileNotFoundException("Cannot create the cache folder " + dir);
		}
		return dir;
	}

	public static void closeInputStream(FileInputStream fis, ObjectInputStream ois) {
		try {
			if (ois != null) {
				ois.close();
			}
			if (fis != null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeOutputStream(FileOutputStream fos, ObjectOutputStream oos) {
		try {
			if (oos != null) {
				oos.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
