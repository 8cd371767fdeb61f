/*
 * An inline value class that gives a view identifier string its own type.
 */
package app.pageview

@JvmInline
value class ViewId(val value: String)
