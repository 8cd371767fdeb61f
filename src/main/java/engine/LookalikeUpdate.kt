/*
 * Stores the action's third-party data, segment set and lookalike data in the engine for its user.
 */
package engine

internal class LookalikeUpdate(private val outer: SyncEngineAction) : Function0<Unit> {

    override fun invoke() = outer.outer.outer.engine.storeEvents(outer.queryStateId.userId, outer.queryStateId.sessionId, outer.thirdPartyData, outer.segments.second, outer.lookalikeData)

}
