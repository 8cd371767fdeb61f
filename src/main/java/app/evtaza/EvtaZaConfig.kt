/*
 * Holds the texts and styling values for the background-location dialog and compares them by
 * value. The texts default to French when the device language is French and to English otherwise.
 * The secondary constructor maps a toolbox SPTEvtaZa onto the four texts and marks the config as
 * non-default. The styling strings are private, and in this class only toString, equals and
 * hashCode read them; those three all cover the same 18 fields.
 */
package app.evtaza

import com.lorveria.toolbox.SPTEvtaZa
import java.util.Locale

/**
 * Calling this with no arguments gives the default config: isDefaultConfig true, every styling
 * string empty and the four locale texts.
 */
class EvtaZaConfig(
    private val isDefaultConfig: Boolean = true,
    private val iconImage: String = "",
    private val iconTintColor: String = "",
    private val backgroundImage: String = "",

    private val titleFont: String = "",
    private val messageFont: String = "",
    private val messageColor: String = "",
    private val titleColor: String = "",

    private val okButtonBackgroundColor: String = "",
    private val okButtonTextColor: String = "",
    private val okButtonFont: String = "",
    private val cancelButtonFont: String = "",
    private val cancelButtonBackgroundColor: String = "",
    private val cancelButtonTextColor: String = "",

    val title: String = defaultTitle,
    val message: String = defaultMessage,
    val okButText: String = defaultOkText,
    val nokButText: String = defaultNokText
) {

    /**
     * These defaults are computed once, when the companion is first initialized, so a later
     * language change in the same process does not switch them. Only the language code is
     * compared, so a French locale with any region, such as fr-CA, gets the French texts.
     */
    companion object {
        private val defaultTitle =
            if (Locale.getDefault().language == Locale.FRENCH.language) "Permission Nécessaire" else "Permission Necessary"

        private val defaultMessage =
            if (Locale.getDefault().language == Locale.FRENCH.language) "L'application a besoin d'accéder à la localisation en arrière plan pour utiliser cette fonctionnalité" else "The app needs the permission to the background location to use this feature"

        private val defaultOkText =
            if (Locale.getDefault().language == Locale.FRENCH.language) "Accepter" else "Accept"

        private val defaultNokText =
            if (Locale.getDefault().language == Locale.FRENCH.language) "Refuser" else "Refuse"
    }

    /**
     * Builds a config from an SPTEvtaZa with isDefaultConfig false and all styling fields left
     * empty. Each empty text falls back to the locale default, so the dialog never shows a blank
     * title or button.
     */
    constructor(config: SPTEvtaZa) : this(
        isDefaultConfig = false,
        title = if ("" == config.title) defaultTitle else config.title,
        message = if ("" == config.message) defaultMessage else config.message,
        okButText = if ("" == config.okButText) defaultOkText else config.okButText,
        nokButText = if ("" == config.nokButText) defaultNokText else config.nokButText
    )

    /**
     * Prints every field under the label EvtaZa, including the empty styling strings.
     */
    override fun toString(): String {
        return "EvtaZa(" +
                "isDefaultConfig=$isDefaultConfig, " +
                "iconImage=$iconImage, " +
                "iconTintColor=$iconTintColor, " +
                "backgroundImage=$backgroundImage, " +
                "titleFont=$titleFont, " +
                "messageFont=$messageFont, " +
                "messageColor=$messageColor, " +
                "titleColor=$titleColor, " +
                "okButtonBackgroundColor=$okButtonBackgroundColor, " +
                "okButtonTextColor=$okButtonTextColor, " +
                "okButtonFont=$okButtonFont, " +
                "cancelButtonFont=$cancelButtonFont, " +
                "cancelButtonBackgroundColor=$cancelButtonBackgroundColor, " +
                "cancelButtonTextColor=$cancelButtonTextColor, " +
                "title=$title, " +
                "message=$message, " +
                "okButText=$okButText, " +
                "nokButText=$nokButText" +
                ")"
    }

    /**
     * Checks the fields in declaration order and stops at the first difference. A config built
     * from SPTEvtaZa never equals EvtaZaConfig(), even with identical texts, because
     * isDefaultConfig is false in one and true in the other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return when {
            // The type check comes first, so the later comparisons can read the other object's
            // private fields through a smart cast.
            other !is EvtaZaConfig -> false
            isDefaultConfig != other.isDefaultConfig -> false
            iconImage != other.iconImage -> false
            iconTintColor != other.iconTintColor -> false
            backgroundImage != other.backgroundImage -> false
            titleFont != other.titleFont -> false
            messageFont != other.messageFont -> false
            messageColor != other.messageColor -> false
            titleColor != other.titleColor -> false
            okButtonBackgroundColor != other.okButtonBackgroundColor -> false
            okButtonTextColor != other.okButtonTextColor -> false
            okButtonFont != other.okButtonFont -> false
            cancelButtonFont != other.cancelButtonFont -> false
            cancelButtonBackgroundColor != other.cancelButtonBackgroundColor -> false
            cancelButtonTextColor != other.cancelButtonTextColor -> false
            title != other.title -> false
            message != other.message -> false
            okButText != other.okButText -> false
            nokButText != other.nokButText -> false
            else -> true
        }
    }

    /**
     * Folds the same 18 fields as equals with the multiply-by-31 step, starting from 1 or 0 for
     * isDefaultConfig, so equal configs always hash alike. Int multiplication wraps on overflow,
     * and the wrapped value is still a valid hash.
     */
    override fun hashCode(): Int {
        var result = if (isDefaultConfig) 1 else 0
        result = 31 * result + iconImage.hashCode()
        result = 31 * result + iconTintColor.hashCode()
        result = 31 * result + backgroundImage.hashCode()
        result = 31 * result + titleFont.hashCode()
        result = 31 * result + messageFont.hashCode()
        result = 31 * result + messageColor.hashCode()
        result = 31 * result + titleColor.hashCode()
        result = 31 * result + okButtonBackgroundColor.hashCode()
        result = 31 * result + okButtonTextColor.hashCode()
        result = 31 * result + okButtonFont.hashCode()
        result = 31 * result + cancelButtonFont.hashCode()
        result = 31 * result + cancelButtonBackgroundColor.hashCode()
        result = 31 * result + cancelButtonTextColor.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + okButText.hashCode()
        result = 31 * result + nokButText.hashCode()
        return result
    }
}
