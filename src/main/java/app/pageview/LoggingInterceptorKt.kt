/*
 * An extension that returns its receiver unchanged and adds nothing.
 */
package app.pageview

import vi.z_2

fun z_2.a_2.addLoggingInterceptor(): z_2.a_2 {
    return this
}
