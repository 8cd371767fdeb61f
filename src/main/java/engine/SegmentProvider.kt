/*
 * Streams pairs of a string key and a list of integer segment ids.
 */
package engine

import io.reactivex.Observable

interface SegmentProvider {
  fun observeSegmentIds(): Observable<Pair<String, List<Int>>>
}
