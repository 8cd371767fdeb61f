/*
 * Wraps an OutOfMemoryError as the cause so the failure gets its own throwable type.
 */
package engine

class EngineOomException(oom: OutOfMemoryError) : Throwable(oom)
