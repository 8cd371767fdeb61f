package app.consent

/**
 * Folds the ids of the consent purposes the user refused into one query value: "a,b,c".
 */
object DisabledPurposesEncoder {
    fun encode(disabledPurposes: Set<String?>?): String? =
        disabledPurposes?.filterNotNull()?.takeIf { it.isNotEmpty() }?.joinToString(",")
}
