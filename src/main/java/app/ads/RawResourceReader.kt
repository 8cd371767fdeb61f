/*
 * Reads the OMID script raw resource whole into memory as UTF-8 text, closing the stream
 * afterwards and rethrowing read failures as an unchecked exception.
 */
package app.ads

import android.content.Context
import app.omid.OmidRawResources
import java.io.IOException

object RawResourceReader {
    fun readOmidScript(context: Context): String {
        return try {
            context.resources.openRawResource(OmidRawResources.SCRIPT_RES).use {
                String(bytes = it.readBytes(), charset = Charsets.UTF_8)
            }
        } catch (e: IOException) {
            throw UnsupportedOperationException("Hum, omid resource not found", e)
        }
    }
}
