/*
 * Ignores the container argument and returns the result of EquipmentStepFragment.createConfig().
 */
package app.di

import yj.h_2

internal object ConfigProvider : (h_2<*>) -> nf.b_2 {
    override fun invoke(provider: h_2<*>): nf.b_2 {
        return EquipmentStepFragment.createConfig()
    }
}
