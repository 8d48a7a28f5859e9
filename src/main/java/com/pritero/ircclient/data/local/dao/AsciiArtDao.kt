/*
 * Room access to the ascii_art table. The suspend calls insert, delete and count rows, and getAll
 * streams the full list as a Flow with the highest id first.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AsciiArtDao {
    /**
     * Returns the row id of the new entry.
     */
    @Insert
    suspend fun insert(item: AsciiArtEntity): Long

    @Delete
    suspend fun delete(item: AsciiArtEntity)

    @Query("SELECT * FROM ascii_art ORDER BY id DESC")
    fun getAll(): Flow<List<AsciiArtEntity>>

    @Query("SELECT count(*) FROM ascii_art")
    suspend fun getCount(): Long
}
