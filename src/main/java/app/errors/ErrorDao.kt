/*
 * Room data-access interface for the errors table, with Date parameters mapped through
 * DateConverter. Records are inserted, watched while published is 0, flagged by markPublished, and
 * trimmed by age or all at once; the two reads come back wrapped in i_2.
 */
package app.errors

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import app.converters.DateConverter
import io.reactivex.i_2
import java.util.Date
import wa.ErrorRecord

@Dao
@TypeConverters(DateConverter::class)
interface ErrorDao {

    @Insert
    fun insert(errorRecord: ErrorRecord): Long

    @Transaction
    @Query(
        """
        SELECT * FROM errors
        WHERE published = 0
        """
    )
    fun observeUnpublished(): i_2<List<ErrorRecord>>

    @Query(
        """
        SELECT count(*) FROM errors
        WHERE time >= :fromTime
        """
    )
    fun countSince(fromTime: Date): i_2<Int>

    @Query(
        """
        UPDATE errors SET published = 1
        WHERE id = :errorId
        """
    )
    fun markPublished(errorId: Long)

    @Query(
        """
        DELETE FROM errors
        WHERE id IN ( SELECT id
                      FROM errors
                      WHERE time < :fromTime)
    """
    )
    /**
     * Removes rows strictly older than fromTime, so a row stamped exactly at fromTime survives;
     * countSince uses time >= fromTime and still counts that row.
     */
    fun deleteBefore(fromTime: Date)

    @Query(
        """
        DELETE FROM errors
    """
    )
    fun deleteAll()

}
