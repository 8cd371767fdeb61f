// Stand-in for the CanHub image cropper (not served): builds the intent of the crop screen and reads back its result.
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {
    public static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {}

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop screen's result, or null when it was cancelled. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        String uri = data.getStringExtra(EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(Uri.parse(uri));
    }

    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) { options.putString("cropShape", shape.name()); return this; }
        public ActivityBuilder setAspectRatio(int x, int y) { options.putInt("aspectRatioX", x); options.putInt("aspectRatioY", y); return this; }
        public ActivityBuilder setFixAspectRatio(boolean fix) { options.putBoolean("fixAspectRatio", fix); return this; }
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) { options.putCharSequence("cropMenuCropButtonTitle", title); return this; }
        public ActivityBuilder setAllowRotation(boolean allow) { options.putBoolean("allowRotation", allow); return this; }
        public ActivityBuilder setAllowFlipping(boolean allow) { options.putBoolean("allowFlipping", allow); return this; }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(EXTRA_OPTIONS, options);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) { this.uri = uri; }

        public Uri getUriContent() { return uri; }

        /** The path of the picked picture's file, or null when it has none. */
        public String getUriFilePath(Context context) {
            return "file".equals(uri.getScheme()) ? uri.getPath() : null;
        }
    }
}
