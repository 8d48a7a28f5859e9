/*
 * Room DAO for radio stations: getAll emits stations sorted by name and re-emits on table changes,
 * insert replaces any row it conflicts with, and getCount returns the total.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pritero.ircclient.data.local.entities.RadioStationEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface RadioStationDao {
    @Query("SELECT * FROM radio_stations ORDER BY name ASC")
    fun getAll(): Flow<List<RadioStationEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(station: RadioStationEntity)

    @Delete
    suspend fun delete(station: RadioStationEntity)

    @Query("SELECT COUNT(*) FROM radio_stations")
    suspend fun getCount(): Long
}
