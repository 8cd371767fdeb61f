package imaging

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/** Scales a loaded picture to [width] x [height]; a side given as 0 follows the picture's ratio. */
data class ImageSize(val width: Int, val height: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        if (source.width <= 0 || source.height <= 0 || (width <= 0 && height <= 0)) return source
        val targetWidth = if (width > 0) width else source.width * height / source.height
        val targetHeight = if (height > 0) height else source.height * width / source.width
        if (targetWidth == source.width && targetHeight == source.height) return source
        val scaled = Bitmap.createScaledBitmap(source, targetWidth.coerceAtLeast(1), targetHeight.coerceAtLeast(1), true)
        if (scaled != source) source.recycle()
        return scaled
    }

    override fun key(): String = "size(${width}x$height)"
}
