/*
 * Builds log messages that put a fixed CDB request or response label before the payload; JvmStatic
 * lets Java callers use them as static methods.
 */
package cdb.logging

import logging.LogMessage

internal object CdbLogMessages {
    @JvmStatic
    fun responseLogEvent(responsePayload: String): LogMessage = LogMessage(message = "CDB Response received: $responsePayload")

    @JvmStatic
    fun requestLogEvent(requestPayload: String): LogMessage = LogMessage(message = "CDB Request initiated: $requestPayload")
}
