package annotations

/** Marks the constant that is a preference key, with the name of its role. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class PreferenceKey(val value: String)
