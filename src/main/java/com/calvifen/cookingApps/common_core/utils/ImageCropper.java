package com.calvifen.cookingApps.common_core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.HashMap;

/**
 * Centre-crop helper with a static cache. Nothing in this class removes entries, so cached bitmaps
 * live as long as the process.
 */
public class ImageCropper {
	private static HashMap<String, Bitmap> pictureId2Bitmap = new HashMap<String, Bitmap>();

	public static Bitmap crop(Bitmap bitmap, int requiredWidth, int requiredHeight) {
		int widthBmp = bitmap.getWidth();
		int heightBmp = bitmap.getHeight();

		// Compute the scale to be applied to the bitmap so the crop will looks
		// like we want
		float scaleWidth = (requiredWidth) / (float) widthBmp;
		float scaleHeight = (requiredHeight) / (float) heightBmp;
		// The larger factor makes both sides cover the target. For example, 400x300 cropped to
		// 200x200 gives factors 0.5 and 0.667. The scaled image is 266.7x200 with an X offset of
		// 33.3 and a Y offset of 0.
		float scale = (scaleWidth > scaleHeight ? scaleWidth : scaleHeight);

		float scaledWidth = widthBmp * scale;
		float scaledHeight = heightBmp * scale;

		// Compute the offsets
		float startOffsetX = (scaledWidth - requiredWidth) / 2.0F;
		float startOffsetY = (scaledHeight - requiredHeight) / 2.0F;

		// Create bitmap with the same scale size of the original
		Bitmap scaleBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);

		widthBmp = scaleBitmap.getWidth();
		heightBmp = scaleBitmap.getHeight();

		// Draw the original bitmap into the scaled one
		Canvas can = new Canvas(scaleBitmap);
		can.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, (int) scaledWidth, (int) scaledHeight),
				null);

		// Crop that scaled bitmap with the specific sizes we want
		Bitmap croppedBmp = Bitmap.createBitmap(scaleBitmap, (int) startOffsetX, (int) startOffsetY,
				(requiredWidth > widthBmp ? widthBmp : requiredWidth), (requiredHeight > heightBmp ? heightBmp : requiredHeight));

		return croppedBmp;
	}

	/**
	 * Add a newly loaded picture
	 */
	public static void setCropPictureId(int idx, Bitmap bitmap, int requiredWidth, int requiredHeight) {
		// Key is "idx-width-height", for example "3-200-200".
		String key = Integer.toString(idx) + "-" + Integer.toString(requiredWidth) + "-" + Integer.toString(requiredHeight);

		Bitmap b = ImageCropper.pictureId2Bitmap.get(key);

		// The first bitmap stored for a key wins. Later calls with the same key are ignored.
		if (b == null) {
			b = ImageCropper.crop(bitmap, requiredWidth, requiredHeight);
			pictureId2Bitmap.put(key, b);
		}
	}

	public static Bitmap getPictureId(int idx, int requiredWidth, int requiredHeight) {
		String key = Integer.toString(idx) + "-" + Integer.toString(requiredWidth) + "-" + Integer.toString(requiredHeight);

		// Returns null when nothing was stored for that index and size.
		return pictureId2Bitmap.get(key);
	}
}
