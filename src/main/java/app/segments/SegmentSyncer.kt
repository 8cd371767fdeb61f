package app.segments

import engine.SegmentProvider
import io.reactivex.Completable

interface SegmentSyncer {
    /**
     * Records [initialQuerySegments] and then every update emitted by [querySegmentsProvider].
     */
    fun syncSegments(
        initialQuerySegments: Pair<String, List<Int>>,
        querySegmentsProvider: SegmentProvider
    ): Completable
}
