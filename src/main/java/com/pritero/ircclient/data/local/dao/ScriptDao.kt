/*
 * Declares the Room operations on user scripts, listed oldest first by createdAt.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.pritero.ircclient.data.local.entities.ScriptEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ScriptDao {
    @Query("SELECT * FROM scripts ORDER BY createdAt ASC")
    fun getAllScripts(): Flow<List<ScriptEntity>>

    @Query("SELECT * FROM scripts WHERE isActive = 1 ORDER BY createdAt ASC")
    suspend fun getActiveScripts(): List<ScriptEntity>

    /**
     * Returns the row id SQLite assigns to the new script.
     */
    @Insert
    suspend fun insertScript(script: ScriptEntity): Long

    /**
     * Update and delete find the row by the entity's id.
     */
    @Update
    suspend fun updateScript(script: ScriptEntity)

    @Delete
    suspend fun deleteScript(script: ScriptEntity)
}
