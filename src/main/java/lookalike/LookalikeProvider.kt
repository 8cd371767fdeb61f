/*
 * Exposes a stream of lookalike data for consumers to observe.
 */
package lookalike

import com.welredor.android.engine.model.LookalikeData

import io.reactivex.Observable

public interface LookalikeProvider {
    fun observeLookalikes(): Observable<LookalikeData>
}
