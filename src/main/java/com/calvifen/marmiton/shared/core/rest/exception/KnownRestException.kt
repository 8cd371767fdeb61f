/*
 * Wraps a server error code in an exception. fromCode turns a code string into the matching
 * KnownErrorCode, or UNKNOWN when none matches. The exception's message is the enum constant's
 * name, such as TOKEN_EXPIRED, not its hyphenated code. Equality and hash depend only on that one
 * code.
 */
package com.calvifen.marmiton.shared.core.rest.exception

import kotlinx.serialization.Serializable

@Serializable
class KnownRestException(
    val errorCode: KnownErrorCode,
) : Exception(errorCode.toString()) {

    /**
     * Each constant carries the wire string that fromCode compares against. UNKNOWN holds null, so
     * a null input matches it through the search itself, not just through the fallback.
     */
    enum class KnownErrorCode(val code: String?) {
        INTERNAL_ERROR("internal-error"),
        INVALID_PARAMETER("invalid-parameter"),
        TOKEN_NOT_FOUND("token-not-found"),
        TOKEN_INVALID("token-invalid"),
        INVALID_TOKEN("invalid-token"),
        TOKEN_EXPIRED("token-expired"),
        EXPIRED_TOKEN("expired-token"),
        INVALID_PAGINATION("invalid-pagination"),
        WRONG_CREDENTIALS("wrong-credentials"),
        INVALID_USERNAME("invalid-username"),
        INVALID_EMAIL("invalid-email"),
        PASSWORD_TOO_WEAK("password-too-weak"),
        USERNAME_ALREADY_USED("username-already-used"),
        EMAIL_ALREADY_USED("email-already-used"),
        ACCOUNT_DEACTIVATED("account-deactivated"),
        RECIPE_NOT_FOUND("recipe-not-found"),
        SELECTION_NOT_FOUND("selection-not-found"),
        AUTHOR_NOT_FOUND("author-not-found"),
        PICTURE_NOT_FOUND("picture-not-found"),
        PICTURE_NOT_REPORTABLE("picture-not-reportable"),
        RECIPE_ALREADY_REVIEWED("recipe-already-reviewed"),
        REVIEW_ALREADY_LIKED("review-already-liked"),
        REVIEW_NOT_FOUND("review-not-found"),
        BOOK_CATEGORY_NOT_FOUND("book-category-not-found"),
        INGREDIENT_NOT_FOUND("ingredient-not-found"),
        INGREDIENT_NOT_IN_SHOPPPING_LIST("ingredient-not-in-shoppping-list"),
        PASSWORD_NOT_SECURE("password-not-secure"),
        UNKNOWN(null),
    }

    override fun toString(): String {
        return "KnownRestException(errorCode=$errorCode)"
    }

    /**
     * Two exceptions are equal when their codes match, whatever their cause or stack trace.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KnownRestException) return false
        return errorCode == other.errorCode
    }

    override fun hashCode(): Int {
        return errorCode.hashCode()
    }

    companion object {
        /**
         * Does a linear search in declaration order, and the first constant whose code equals the
         * string wins. For example, "token-expired" gives TOKEN_EXPIRED, while an unlisted string
         * such as "foo" gives UNKNOWN.
         */
        fun fromCode(code: String?) =
            KnownRestException(KnownErrorCode.values().find { it.code == code } ?: KnownErrorCode.UNKNOWN)
    }
}
