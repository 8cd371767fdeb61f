/*
 * Empty state-sync query map that SyncSegmentsAction falls back to when the stored states belong
 * to another user.
 */
package engine

import com.welredor.android.engine.model.QueryState

internal object EmptyStateSyncMap : () -> Map<String, QueryState.StateSyncQueryState> {
    override operator fun invoke() = emptyMap<String, QueryState.StateSyncQueryState>()
}
