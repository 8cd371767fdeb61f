/*
 * Immutable data class holding seven covariant values, each of its own type.
 */
package tuple

data class Tuple7<out A, out B, out C, out D, out E, out F, out G>(
    val a: A,
    val b: B,
    val c: C,
    val d: D,
    val e: E,
    val f: F,
    val g: G,
) : d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<Any, A>, B>, C>, D>, E>, F>, G> {

    /**
     * Empty companion that serves as a receiver for extension functions.
     */
    companion object
}
