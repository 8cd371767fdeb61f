/*
 * Supplies a pair made of an empty string and an empty list.
 */
package engine

internal object EmptyPairProvider : Function0<Pair<String, List<Int>>> {

    override fun invoke() = "" to emptyList<Int>()

}
