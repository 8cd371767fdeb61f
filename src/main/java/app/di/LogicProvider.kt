package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import logic.LogicFactory
import yj.h_2

/**
 * Singleton factory built through [LogicFactory] from the injected configuration.
 */
internal object LogicProvider : (h_2<*>) -> kf.a_2 {
    /**
     * Built through LogicFactory.create rather than a constructor, with the decoder from
     * DiModule.jsonFormat.
     */
    override fun invoke(singleton: h_2<*>): kf.a_2 {
        return with(singleton) {
            LogicFactory.create(
                resource = c().f(d_2(r_2.d(LogicDependencyToken().a()) as i_2<nf.b_2>, nf.b_2::class.java), null),
                decoderInstance = DiModule.jsonFormat
            )
        }
    }
}
