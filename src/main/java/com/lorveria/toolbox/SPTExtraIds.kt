package com.lorveria.toolbox

import androidx.annotation.Keep

/**
 * SPTExtraIds is a class containing extra IDs provided by the app.
 */
@Keep
data class SPTExtraIds(
    /**
     * optional email.
     */
    var email: String? = null,
    /**
     * optional hashed email.
     */
    var emailHash: String? = null,
    /**
     * optional phone.
     */
    var phone: String? = null,
    /**
     * optional ID5 universal ID.
     */
    var id5UniversalID: String? = null
)
