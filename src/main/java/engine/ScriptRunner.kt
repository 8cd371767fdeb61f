/*
 * Adds a run Completable to a state provider, so one object both runs and exposes states.
 */
package engine

import io.reactivex.Completable

interface ScriptRunner: StateProvider {
  fun run(): Completable
}
