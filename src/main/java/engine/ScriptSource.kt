/*
 * Exposes a script as an observable stream of strings.
 */
package engine

import io.reactivex.Observable

interface ScriptSource {
  fun observeScript(): Observable<String>
}
