package cache.alias

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import app.alias.AliasEntity
import app.alias.AliasInfo
import app.converters.MapConverter
import io.reactivex.i_2

/**
 * DAO for the alias table.
 */
@Dao
@TypeConverters(MapConverter::class)
interface AliasDao {
    /**
     * REPLACE makes a row whose key already exists overwrite that row. The returned row ids follow
     * the argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg aliasEntity: AliasEntity): List<Long>

    /*
     * Query to get list of all the published AliasEntities that have staleProperties value as '1'
     */
    @Transaction
    @Query(
        """
        SELECT * FROM aliases
        WHERE welredorId != 'UNPUBLISHED'
        AND staleProperties = 1
        """
    )
    /**
     * Rows still marked 'UNPUBLISHED' are left out, so only published aliases with pending
     * property changes come back.
     */
    fun getStaleAliases(): i_2<List<AliasEntity>>

    /*
     * Query to get list of Alias objects Id, Name and Property values from the table
     */
    @Transaction
    @Query("SELECT tag, name, properties FROM aliases")
    fun getAliasSummaries(): i_2<List<AliasInfo>>

    /*
     * Query to set new list of property tags and set staleProperties to true for a given Alias
     */
    @Query(
        """
        UPDATE aliases
        SET properties = :properties,
        staleProperties = 1
        WHERE tag = :tag
    """
    )
    /**
     * Setting staleProperties to 1 makes getStaleAliases pick the row up. Returns the number of
     * rows changed, which is 0 when no alias has this tag.
     */
    fun updateProperties(tag: String, properties: Map<String, Any>): Int


    /*
     * Query to delete the Alias entity for a given Tag name
     */
    @Query(
        """
        DELETE FROM  aliases
        WHERE tag = :tag
        """
    )
    fun deleteByTag(tag: String)
}
