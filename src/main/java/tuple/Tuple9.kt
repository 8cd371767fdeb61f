/*
 * Immutable data class holding nine covariant values of independent types, with value equality and
 * component accessors.
 */
package tuple

data class Tuple9<out A, out B, out C, out D, out E, out F, out G, out H, out I>(
    val a: A,
    val b: B,
    val c: C,
    val d: D,
    val e: E,
    val f: F,
    val g: G,
    val h: H,
    val i: I
) : d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<d.a_2<Any, A>, B>, C>, D>, E>, F>, G>, H>, I> {

    /**
     * Empty companion that serves as a receiver for extension functions.
     */
    companion object
}
