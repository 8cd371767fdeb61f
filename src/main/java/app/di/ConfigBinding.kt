/*
 * Ignores its h_2 argument and returns the result of EquipmentStepFragment.createConfigLoader().
 */
package app.di

import config.ConfigLoader
import yj.h_2

internal object ConfigBinding : (h_2<*>) -> ConfigLoader {
    override fun invoke(singleton: h_2<*>): ConfigLoader {
        return EquipmentStepFragment.createConfigLoader()
    }
}
