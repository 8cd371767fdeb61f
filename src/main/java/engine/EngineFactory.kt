/*
 * Creates a query engine for an integer workspace id and exposes a scheduler and tracker.
 */
package engine

import io.reactivex.Scheduler

interface EngineFactory {
  fun createEngine(workspaceId: Int): QueryEngine
  val observeScheduler: Scheduler
  val tracker: EventTracker
}
