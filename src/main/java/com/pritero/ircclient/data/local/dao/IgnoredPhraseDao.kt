/*
 * Room access to ignored phrases. getAllPhrases streams every row as a Flow, while
 * getPhrasesForServer returns a one-time list for a single server.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface IgnoredPhraseDao {
    @Query("SELECT * FROM ignored_phrases")
    fun getAllPhrases(): Flow<List<IgnoredPhraseEntity>>

    /**
     * Phrases with no serverId apply to all servers, so they are returned along with the given
     * server's own phrases.
     */
    @Query("SELECT * FROM ignored_phrases WHERE serverId IS NULL OR serverId = :serverId")
    suspend fun getPhrasesForServer(serverId: Long): List<IgnoredPhraseEntity>

    @Insert
    suspend fun insertPhrase(phrase: IgnoredPhraseEntity)

    @Delete
    suspend fun deletePhrase(phrase: IgnoredPhraseEntity)
}
