/*
 * Holds one string value as its own identifier type.
 */
package engine

class DeviceId(val value: String)
