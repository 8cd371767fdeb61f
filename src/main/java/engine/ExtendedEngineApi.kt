/*
 * Combines external-state queries, event listening, state sync, segments, schedulers and closing
 * into one contract.
 */
package engine

import java.io.Closeable

interface ExtendedEngineApi: ExternalStateEngine, EngineEventListener, StateSyncSource, SegmentProvider, SchedulerProvider, Closeable
