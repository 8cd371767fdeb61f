package com.lorveria.toolbox

import androidx.annotation.Keep

/**
 * SPTEvtaZa is used to pass your defined popup for alert when localisation is requested. See [SPTEvtaZa.Builder].
 */
class SPTEvtaZa private constructor(
    internal val okButText: String = "",
    internal val nokButText: String = "",
    internal val title: String = "",
    internal val message: String = ""
) {

    fun interface ResultCallback {
        fun onResult(success: Boolean)
    }

    /**
     * Each setter changes this same instance and returns it, so calls can be chained. As a data
     * class, two builders are equal when all four texts match.
     */
    @Keep
    data class Builder @JvmOverloads constructor(
        private var mOkButtonText: String? = null,
        /**
         * Sets the negative/neutral button text.
         */
        private var mNokButtonText: String? = null,
        /**
         * Set the Dialog title.
         */
        private var mTitle: String? = null,
        /**
         * Set the body message of the dialog.
         */
        private var mMessage: String? = null
    ) {

        fun okButtonText(text: String): Builder {
            mOkButtonText = text
            return this
        }

        /**
         * Sets the negative/neutral button text.
         * @param text
         */
        fun cancelButtonText(text: String): Builder {
            mNokButtonText = text
            return this
        }

        /**
         * Set the Dialog title.
         * @param title
         */
        fun title(title: String): Builder {
            mTitle = title
            return this
        }

        /**
         * Set the body message of the dialog.
         * @param message
         *
         * @return builder Dialog builder itself.
         */
        fun message(message: String): Builder {
            mMessage = message
            return this
        }

        /**
         * Create the custom dialog.
         */
        fun build(): SPTEvtaZa {
            // A text that was never set becomes an empty string. The built dialog therefore never
            // holds a null, and the private constructor is reached only from here.
            val mmessage = mMessage ?: ""
            val mtitle = mTitle ?: ""
            val mok = mOkButtonText ?: ""
            val mnok = mNokButtonText ?: ""
            return SPTEvtaZa(mok, mnok, mtitle, mmessage)
        }
    }
}
