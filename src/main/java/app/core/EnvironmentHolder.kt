package app.core

import core.Environment

object EnvironmentHolder {
    /**
     * Reading this before storeEnvironment runs throws UninitializedPropertyAccessException.
     */
    lateinit var environment: Environment

    fun storeEnvironment(environment: Environment) {
        EnvironmentHolder.environment = environment
    }
}
