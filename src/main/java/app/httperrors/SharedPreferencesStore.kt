/*
 * Stores strings in an organisation-specific private SharedPreferences file and upgrades old data
 * on construction according to a saved version number. The preferences are opened lazily, so the
 * first read during the init migration creates them. Each migration writes CURRENT_VERSION in the
 * same edit as its changes.
 */
package app.httperrors

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import tuple.None
import tuple.Some
import tuple.toOption

internal class SharedPreferencesStore(
  organisationId: String,
  context: Context,
  moshi: Moshi
) : KeyValueStore {

  private val preferences: SharedPreferences by lazy(SharedPreferencesProvider(context, organisationId))

  init {
    runMigrations(moshi)
  }

  override fun put(key: String, value: String?) {
    preferences.edit().putString(key, value).apply()
  }

  override fun get(key: String): String? = preferences.getString(key, null)

  fun clearAll() {
    preferences.edit().clear().apply()
  }

  private fun runMigrations(moshi: Moshi) {
    val storedVersion = getStoredVersion()

    when {
      // Examples: stored 0 keeps only the user id, 10 drops the configuration, 0x1b unquotes
      // legacy values, and 30 only records the current version.
      storedVersion < CURRENT_VERSION -> when {
        storedVersion == 0 -> migrateUserId()
        storedVersion <= 24 -> removeLegacyConfiguration()
        storedVersion == 0x1b -> migrateLegacyData(moshi)
        else -> {
          preferences.edit()
            .putCurrentVersion()
            .apply()
        }
      }
      // stored by a newer version
      storedVersion > 0x23 -> migrateUserId()
      else -> {
      }
    }
  }

  /**
   * Returns 0 when no version has been saved, which sends the store down the user-id migration.
   */
  fun getStoredVersion(): Int {
    return preferences.getInt(RepositoryKey.Version.key, 0)
  }

  private fun SharedPreferences.Editor.putCurrentVersion(): SharedPreferences.Editor {
    return putInt(RepositoryKey.Version.key, CURRENT_VERSION)
  }

  private fun removeLegacyConfiguration() {
    preferences.edit()
      .remove(RepositoryKey.Configuration.key)
      .putCurrentVersion()
      .apply()
  }

  private fun migrateUserId() {
    val userId = get(RepositoryKey.UserId.key)

    // The user id is read before the wipe so it survives; every other key is dropped.
    clearAll()

    preferences.edit()
      .putString(RepositoryKey.UserId.key, userId)
      .putCurrentVersion()
      .apply()
  }

  private fun migrateLegacyData(moshi: Moshi) {
    // All changes go through this one editor and are applied together at the end, so reads made in
    // between still see the unmigrated values.
    val editor = preferences.edit()

    // rewrites the stored value without its surrounding quotes
    val migrate: (String) -> Unit = { key ->
      editor.putString(key, QuoteStripper(preferences.getString(key, null)))
    }

    listOf(
      RepositoryKey.SessionId,
      RepositoryKey.LastActivityTimestamp,
      RepositoryKey.Configuration,
      RepositoryKey.DeviceId
    ).forEach { migrate(it.key) }

    editor.remove(RepositoryKey.Script.key)

    // Wraps this store so a typed setting can be read from it, with errors silently ignored.
    val repository = RepositoryFactory(
      this,
      moshi,
      NoOpErrorReporter()
    )

    val userId = RepositoryKey.UserIdToMetricChance.create(repository)
      .get()
      .toOption()
      .map(KeyExtractor)
    // A stored pair supplies the user id from its first element; otherwise the existing user id is
    // unquoted.
    when (userId) {
      is None -> migrate(RepositoryKey.UserId.key)
      is Some -> editor.putString(RepositoryKey.UserId.key, userId.value)
    }

    editor.putCurrentVersion().apply()
  }

  companion object {
    private const val CURRENT_VERSION = 0x23
  }
}
