/*
 * Wraps a picture URL template whose [width] and [height] placeholders are filled in on request.
 * Equality and hashing use only the template string.
 */
package com.calvifen.marmiton.shared.logic.resources

import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

@Serializable
class PictureUrlEntity constructor(val url: String) : JavaSerializable {
    fun withDimensions(width: Int?, height: Int?): String {
        // A missing dimension erases its placeholder: template img_[width]x[height] with width 200
        // and a null height gives img_200x.
        return url.replace("[width]", width?.toString() ?: "").replace("[height]", height?.toString() ?: "")
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is PictureUrlEntity) return false

        return url == o.url
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "PictureUrlEntity(" +
                "url=" + url +
                ")"
    }
}
