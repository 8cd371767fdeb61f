/*
 * Marker interface: a Closeable that adds no members of its own.
 */
package app.pageview

import java.io.Closeable

interface CloseableHandle : Closeable
