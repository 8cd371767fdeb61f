/*
 * Receives third-party data, lookalike data and a segment pair as a single triple and passes all
 * of them to the engine's lookalike update.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import io.reactivex.functions.Consumer
import kotlin.Pair
import kotlin.Triple

class LookalikeConsumer<T>(private val engine: ExternalStateEngine) :
    Consumer<Triple<Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> {

    override fun accept(tuple: Triple<Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>) {
        // The segment pair is split so that its string goes first and its set goes last, with the
        // two data arguments between them.
        val (thirdPartyData, lookalikeData, segments) = tuple
        engine.updateLookalikeData(
            segments.first,
            thirdPartyData,
            lookalikeData,
            segments.second
        )
    }
}
