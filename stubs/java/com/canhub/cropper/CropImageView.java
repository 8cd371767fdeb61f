// Stand-in for the CanHub image cropper (not served): the crop shapes that the crop screen is asked for.
package com.canhub.cropper;

public final class CropImageView {
    private CropImageView() {}

    public enum CropShape { RECTANGLE, OVAL }
}
