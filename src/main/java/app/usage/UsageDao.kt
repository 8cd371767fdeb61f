package app.usage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import app.converters.DateConverter
import app.usage.model.Usage
import io.reactivex.Flowable
import java.io.IOException
import tuple.getOrElse
import tuple.toOption

/**
 * Database access object that performs ACID insertion
 * of usage records.
 */
@Dao
@TypeConverters(DateConverter::class)
abstract class UsageDao {

  @Throws(IOException::class)
  @Query("""
        SELECT * from tpd_usage 
        WHERE userId = :userId
        ORDER BY time DESC
        LIMIT 1
        """)
  protected abstract fun findLatestForUser(userId: String): List<Usage>

  @Query("""
        SELECT * from tpd_usage 
        ORDER BY time ASC
        """)
  @Transaction
  abstract fun observeUsages(): Flowable<List<Usage>>

  /**
   * Insert [Usage] but only if
   * a) it is not a duplicate of the latest record of the user AND
   * b) [limit] will not be exceeded.
   */
  @Transaction
  @Throws(IOException::class)
  open fun insertIfBelowLimit(limit: Int, usage: Usage): List<Long> {
    // The read, count and insert run in one transaction. A row is a duplicate when toMap() equals
    // that of the user's newest row. A user with no rows never counts as a duplicate.
    val isDuplicate = findLatestForUser(usage.userId)
        .firstOrNull()
        .toOption()
        .map { it.toMap() }
        .map { it == usage.toMap() }
        .getOrElse { false }
    val currentTotal = countUsages()
    // The limit covers every user's rows, not just this user's. With limit 10 and 10 rows, the
    // insert is refused.
    val isAboveLimit = currentTotal + 1 > limit
    return when {
      // An empty list means nothing was inserted. Otherwise the list holds the single new row id.
      isDuplicate || isAboveLimit -> emptyList()
      else -> listOf(insertUsage(usage))
    }
  }

  @Insert
  protected abstract fun insertUsage(usage: Usage): Long

  @Delete
  abstract fun deleteUsage(usage: Usage): Int

  @Query("""
        SELECT COUNT(*) from tpd_usage 
        """)
  protected abstract fun countUsages(): Int

  @Query("""
        DELETE FROM tpd_usage
    """)
  abstract fun deleteAll()
}
