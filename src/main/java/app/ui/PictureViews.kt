/*
 * Lets the user pick a picture and crop it to a square file, and loads remote pictures into
 * ImageViews with Picasso at the view's pixel size. Loading goes from setPicture or
 * setPictureWithCorners into setPictureUrl, which posts the work to the view's queue. loadPicture
 * then waits for a non-zero layout size before requesting a URL built for those dimensions.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.androidApp.ui.launchForResult
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import imaging.ImageSize
import java.io.File

/**
 * The crop screen is locked to a 1:1 rectangle with rotation and flipping turned off.
 * onResultListener is called only when both a crop result and its file path exist; otherwise
 * nothing is called.
 */
fun pickPicture(
    activity: BaseActivity,
    onResultListener: (File) -> Unit
) {
    activity.launchForResult(
        CropImage.activity()
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setCropMenuCropButtonTitle(activity.applicationContext.getString(android.R.string.ok))
            .setAllowRotation(false)
            .setAllowFlipping(false)
            .getIntent(activity.applicationContext),
        "REQUEST_CODE_PICK_PICTURE"
    ) {
        val result = CropImage.getActivityResult(it)
        if (result != null) {
            val imagePath = result.getUriFilePath(activity.applicationContext)
            if (imagePath != null) {
                onResultListener(File(imagePath))
            }
        }
    }
}

fun ImageView.setPicture(pictureEntity: PictureEntity?,
                         transformation: Transformation? = null,
                         @ColorRes placeholderColor: Int? = null,
                         centerCrop: Boolean = true) {
    setPictureUrl(pictureEntity?.url, transformation, placeholderColor, centerCrop)
}

fun ImageView.setPictureUrl(pictureUrl: PictureUrlEntity?,
                            transformation: Transformation? = null,
                            @ColorRes placeholderColor: Int? = null,
                            centerCrop: Boolean = true) {
    // Posting defers loading until after the view's pending layout pass, so its width and height
    // are usually known by then.
    post {
        loadPicture(
            this,
            pictureUrl,
            placeholderColor,
            centerCrop,
            transformation
        )
    }
}

fun ImageView.setPictureWithCorners(
    picture: PictureEntity?,
    @DimenRes cornerDrawableRes: Int,
    placeHolder: Int? = null,
    withRipple: Boolean = true
) {
    // The corner dimension in pixels is passed in the transformation slot as an ImageSize with
    // height 0, and placeHolder goes in as the placeholder color.
    setPicture(
        picture,
        ImageSize(
            width = context.resources.getDimensionPixelSize(cornerDrawableRes),
            height = 0
        ),
        placeHolder
    )
    if (withRipple) {
        setRippleRadius(
            context.resources.getDimensionPixelSize(cornerDrawableRes)
        )
    }
}

private fun loadPicture(view: ImageView,
                        pictureUrl: PictureUrlEntity?,
                        @ColorRes placeholderColor: Int?,
                        centerCrop: Boolean,
                        transformation: Transformation?) {
    // The view must be laid out so the picture can be requested at its size.
    if (view.width <= 0 || view.height <= 0) {
        // A view still zero-sized when the post runs is loaded once layout gives it a size.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself before reloading, so the load happens once even
                // though layout changes keep firing.
                if (v.width > 0 && v.height > 0) {
                    v.removeOnLayoutChangeListener(this)
                    loadPicture(view, pictureUrl, placeholderColor, centerCrop, transformation)
                }
            }
        })
        return
    }
    // For example, a 300x200 px view loads the URL from withDimensions(300, 200). fit() then
    // scales the image to the view, cropped to fill with centerCrop or letterboxed with
    // centerInside.
    with(
        Picasso.get()
            .load(pictureUrl?.withDimensions(view.width, view.height))
            .fit()
    ) {
        if (centerCrop) {
            centerCrop()
        } else {
            centerInside()
        }
        if (transformation != null) {
            transform(transformation)
        }
        // When no color is given, R.color.placeholderBackground shows while the image loads.
        placeholder(placeholderColor ?: R.color.placeholderBackground)
            .into(view)
    }
}
