/*
 * Builds the storage dependencies: a Moshi with adapters for Option, Either, Pair, Any and Date
 * values, a Room database, and a repository of SdkConfiguration held in the shared-preferences
 * store named "configs". The Moshi passed to provideConfigStore is used both by that store and by
 * the repository factory.
 */
package welredor.core

import app.moshi.adapters.AnyAdapterFactory
import app.moshi.adapters.EitherAdapterFactory
import app.moshi.adapters.OptionAdapterFactory
import app.moshi.adapters.PairAdapterFactory
import android.content.Context
import androidx.room.Room
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.room.WelredorDb
import com.welredor.android.config.api.model.SdkConfiguration
import com.squareup.moshi.Moshi
import app.httperrors.Repository
import app.httperrors.RepositoryFactory
import app.httperrors.SharedPreferencesStore
import app.reporting.ErrorReporter

/**
 * Dependency providers for database module
 */
internal object DatabaseModule {

    fun provideConfigStore(context: Context, moshi: Moshi, errorReporter: ErrorReporter): Repository<SdkConfiguration> =
        buildConfigStore(context, moshi, errorReporter)

    fun provideDatabase(context: Context, name: String): WelredorDb =
        buildDatabase(context, name)

    fun provideMoshi(): Moshi = buildMoshi()

    private fun buildConfigStore(context: Context, moshi: Moshi, errorReporter: ErrorReporter): Repository<SdkConfiguration> =
        RepositoryFactory(
            SharedPreferencesStore("configs", context, moshi),
            moshi,
            errorReporter
        ).createRepository(SdkConfiguration::class.java)

    /**
     * The file is the given name plus ".db", so "events" opens "events.db". A version 1 database
     * is wiped instead of migrated, newer versions go through WelredorDb's migrations, and a
     * downgrade also wipes the data.
     */
    private fun buildDatabase(context: Context, name: String): WelredorDb =
        Room.databaseBuilder(context, WelredorDb::class.java, "$name.db")
            .fallbackToDestructiveMigrationFrom(1)
            .addMigrations(WelredorDb.Companion.migrations())
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()

    /**
     * Moshi consults these added adapters before its built-in ones.
     */
    private fun buildMoshi(): Moshi =
        Moshi.Builder()
            .add(OptionAdapterFactory.instance)
            .add(EitherAdapterFactory.instance)
            .add(PairAdapterFactory.instance)
            .add(AnyAdapterFactory.instance)
            .add(DateAdapter.instance)
            .build()
}
