/*
 * Function object that closes whatever ExtendedEngineApi instance it is given.
 */
package engine

object CloseAction : (ExtendedEngineApi) -> Unit {
    override fun invoke(p1: ExtendedEngineApi) = p1.close()
}
