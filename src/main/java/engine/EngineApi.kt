/*
 * Combines query updating, event listening, sync state, segments, schedulers and closing into one
 * contract.
 */
package engine

import java.io.Closeable

interface EngineApi: QueryStateUpdater, EngineEventListener, EventSyncStateProvider, SegmentProvider, SchedulerProvider, Closeable
