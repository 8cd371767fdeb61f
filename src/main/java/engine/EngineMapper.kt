/*
 * Wraps a RhinoEngine in a Single that emits it as an ExtendedEngineApi, so it can be returned
 * from flatMap-style operators.
 */
package engine

import com.welredor.android.rhinoengine.RhinoEngine
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object EngineMapper : Function<RhinoEngine, SingleSource<out ExtendedEngineApi>> {
    override fun apply(it: RhinoEngine) = Single.just(it)
}
