/*
 * Immutable data class holding six covariant values of independent types.
 */
package tuple

data class Tuple6<out A, out B, out C, out D, out E, out F>(
    val a: A,
    val b: B,
    val c: C,
    val d: D,
    val e: E,
    val f: F
) : d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<Any, A>, B>, C>, D>, E>, F> {

    /**
     * Empty companion that serves as a receiver for extension functions.
     */
    companion object
}
