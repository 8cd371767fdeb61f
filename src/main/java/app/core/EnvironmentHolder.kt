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

    // The name the Application calls; the JVM name keeps it apart from the property's setter.
    @JvmName("setEnvironmentValue")
    fun setEnvironment(environment: Environment) = storeEnvironment(environment)
}
