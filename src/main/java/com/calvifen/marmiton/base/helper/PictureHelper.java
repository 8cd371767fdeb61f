/*
 * Builds sized image URLs for Picture entities and picks fallback drawables by dish type.
 * getBaseUrlImage chooses the best stored URL, createUrlForSize rewrites its file name with a
 * width or height suffix, and the collection and View overloads feed their sizes into that path.
 * Non-positive sizes are replaced by the 720 defaults.
 */
package com.calvifen.marmiton.base.helper;

import android.text.TextUtils;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.DishType;
import com.calvifen.marmiton.base.model.entity.Picture;

import java.util.Collection;

public class PictureHelper {

    /**
     * These are not final, so changing them alters every later call that falls back to defaults.
     */
    public static int DEFAULT_WIDTH = 720;
    public static int DEFAULT_HEIGHT = 720;

    public static String createUrlForSize(String link, int desiredWidth, int desiredHeight, boolean capAlgolia) {
        // Defaulting non-positive sizes also keeps the width / height division below from dividing
        // by zero.
        if (desiredWidth <= 0) {
            desiredWidth = DEFAULT_WIDTH;
        }

        if (desiredHeight <= 0) {
            desiredHeight = DEFAULT_HEIGHT;
        }

        String result = null;
        if (link != null) {
            int dotPosition = link.lastIndexOf(".");
            String extension = ".jpg";
            if (dotPosition > -1) {
                extension = link.substring(dotPosition);
            }

            // Integer division picks the suffix: width at least height gives 1 or more and a _w
            // suffix, otherwise 0 and _h. For "photo_big.png", 720x480 gives "photo_w720.png" and
            // 400x720 gives "photo_h720.png".
            int modeForSize = (desiredWidth / desiredHeight);
            // With capAlgolia the underscore search is skipped, so the suffix goes onto the whole
            // name before the extension: "photo_big.png" becomes "photo_big_w720.png".
            int positionSep = ((capAlgolia) ? -1 : link.lastIndexOf("_"));
            if (positionSep > -1) {
                if (modeForSize > 0) {
                    result = link.substring(0, positionSep) + "_w" + desiredWidth + extension;
                } else {
                    result = link.substring(0, positionSep) + "_h" + desiredHeight + extension;
                }
            } else {
                // With no dot the whole link is kept and ".jpg" is appended after the suffix.
                if (dotPosition <= -1) {
                    dotPosition = link.length();
                }

                if (modeForSize > 0) {
                    result = link.substring(0, dotPosition) + "_w" + desiredWidth + extension;
                } else {
                    result = link.substring(0, dotPosition) + "_h" + desiredHeight + extension;
                }
            }
        }
        return result;
    }

    public static String getPictureUrlForSize(Picture picture, int desiredWidth, int desiredHeight) {
        return (picture != null) ? createUrlForSize(getBaseUrlImage(picture), desiredWidth, desiredHeight, false) : null;
    }

    /**
     * Returns the first non-empty URL in the order origin, then presets from largest to smallest,
     * or null when all are empty; picture must not be null.
     */
    public static String getBaseUrlImage(Picture picture) {
        String url = null;
        if (!TextUtils.isEmpty(picture.getOrigin())) {
            url = picture.getOrigin();
        } else if (!TextUtils.isEmpty(picture.getUrl1080x1080())) {
            url = picture.getUrl1080x1080();
        } else if (!TextUtils.isEmpty(picture.getUrl320x480())) {
            url = picture.getUrl320x480();
        } else if (!TextUtils.isEmpty(picture.getUrl320x184())) {
            url = picture.getUrl320x184();
        } else if (!TextUtils.isEmpty(picture.getUrl220x170())) {
            url = picture.getUrl220x170();
        } else if (!TextUtils.isEmpty(picture.getUrl110x82())) {
            url = picture.getUrl110x82();
        } else if (!TextUtils.isEmpty(picture.getUrl60x60())) {
            url = picture.getUrl60x60();
        }
        return url;
    }

    public static String getPictureUrlForSize(Collection<Picture> pictures, int desiredWidth, int desiredHeight) {
        String result = null;
        if (pictures != null) {
            if (desiredWidth <= 0) {
                desiredWidth = DEFAULT_WIDTH;
            }

            if (desiredHeight <= 0) {
                desiredHeight = DEFAULT_HEIGHT;
            }

            // Returns the URL of the first picture that yields one; null entries give null and are
            // passed over.
            for (Picture p : pictures) {
                result = getPictureUrlForSize(p, desiredWidth, desiredHeight);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    public static String getPictureUrlForView(Picture picture, View view) {
        String result = null;
        if (picture != null && view != null) {
            // A View not yet laid out reports 0 by 0, which falls back to the 720 defaults.
            result = getPictureUrlForSize(picture, view.getWidth(), view.getHeight());
        }
        return result;
    }

    public static String getPictureUrlForView(Collection<Picture> pictures, View view) {
        String result = null;
        if (pictures != null && view != null) {
            result = getPictureUrlForSize(pictures, view.getWidth(), view.getHeight());
        }
        return result;
    }

    public static int getDefaultImageId(DishType dishType) {
        // Null, empty or unrecognised GUIDs all fall back to the platprincipal drawable.
        if (dishType == null || TextUtils.isEmpty(dishType.getGuid())) {
            return R.drawable.recipe_default_img_small_platprincipal_1;
        }

        switch (dishType.getGuid()) {
            case "cab696f9-ebea-46cd-b27d-936e5454748c":
                return R.drawable.recipe_default_img_small_entree_1;
            case "92a052b2-13b0-4010-bd04-8ecd9d87ff2d":
                return R.drawable.recipe_default_img_small_platprincipal_1;
            case "5435ebe4-8526-4d53-99bb-fa609711ac8e":
                return R.drawable.recipe_default_img_small_dessert_1;
            case "f3e3ad85-0f81-4ea2-844f-8b9d7019c426":
                return R.drawable.recipe_default_img_small_accompagnement_1;
            case "72590d09-d0e0-4af2-a3de-6d02bfa12dcf":
                return R.drawable.recipe_default_img_small_amusegueule_1;
            case "7a7f28a4-2200-4406-941c-d96d3564070d":
                return R.drawable.recipe_default_img_small_boisson_1;
            case "153a6e45-88b9-4084-80e9-04c44a6f65bf":
                return R.drawable.recipe_default_img_small_confiserie_1;
            case "648ff2f0-6d27-474f-8dbb-56bd8c87738d":
                return R.drawable.recipe_default_img_small_sauce_1;
            default:
                return R.drawable.recipe_default_img_small_platprincipal_1;
        }
    }
}
