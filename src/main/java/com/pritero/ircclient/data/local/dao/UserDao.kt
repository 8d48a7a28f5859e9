/*
 * Declares the Room queries over the known users of each server: lookups by nickname, hostmask or
 * real name, friend and filter lists, and resets of temporary ignore and silence states.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus

import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    /**
     * REPLACE overwrites a row that clashes on a key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity)

    @Delete
    suspend fun deleteUser(user: UserEntity)

    @Update
    suspend fun updateUser(user: UserEntity)

    @Query("SELECT * FROM users WHERE serverId = :serverId")
    fun getUsersForServer(serverId: Long): Flow<List<UserEntity>>

    /**
     * The nickname is compared through LOWER on both sides, so Alice finds alice; with no matching
     * row the result is null.
     */
    @Query("SELECT * FROM users WHERE LOWER(nickname) = LOWER(:nickname) AND serverId = :serverId")
    suspend fun getUser(nickname: String, serverId: Long): UserEntity?

    @Query("SELECT * FROM users WHERE LOWER(nickname) = LOWER(:nickname) AND serverId = :serverId")
    fun getUserFlow(nickname: String, serverId: Long): Flow<UserEntity?>

    /**
     * Returns users whose ignore or silence status differs from none, so passing UserStatus.NONE
     * lists everyone with either kind set.
     */
    @Query("SELECT * FROM users WHERE serverId = :serverId AND (ignoreStatus != :none OR silenceStatus != :none)")
    suspend fun getFilteredUsers(serverId: Long, none: UserStatus): List<UserEntity>

    @Query("SELECT * FROM users WHERE serverId = :serverId AND ignoreStatus != :none")
    fun getIgnoredUsersFlow(serverId: Long, none: UserStatus): Flow<List<UserEntity>>

    @Query("SELECT * FROM users WHERE serverId = :serverId AND isFriend = 1")
    fun getFriendsForServer(serverId: Long): Flow<List<UserEntity>>

    /**
     * Compares with the text 'NONE' rather than a bound UserStatus, so it relies on the status
     * being stored by enum name. The hostmask must match exactly.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM users WHERE serverId = :serverId AND hostmask = :hostmask AND ignoreStatus != 'NONE')")
    suspend fun isHostmaskIgnored(serverId: Long, hostmask: String): Boolean

    @Query("SELECT * FROM users WHERE serverId = :serverId AND hostmask = :hostmask")
    fun findByExactHost(serverId: Long, hostmask: String): Flow<List<UserEntity>>

    /**
     * Suffix match: hostDomain example.net matches any hostmask ending in example.net. LIKE
     * ignores ASCII case, and a % or _ inside hostDomain acts as a wildcard.
     */
    @Query("SELECT * FROM users WHERE serverId = :serverId AND hostmask LIKE '%' || :hostDomain")
    fun findByHostDomain(serverId: Long, hostDomain: String): Flow<List<UserEntity>>

    @Query("SELECT * FROM users WHERE serverId = :serverId AND realName = :realName")
    fun findByRealName(serverId: Long, realName: String): Flow<List<UserEntity>>

    /**
     * Only TEMPORAL rows change; DEFINITIVE ones are left as they are.
     */
    @Query("UPDATE users SET ignoreStatus = 'NONE' WHERE serverId = :serverId AND ignoreStatus = 'TEMPORAL'")
    suspend fun resetTemporalIgnore(serverId: Long)

    @Query("UPDATE users SET silenceStatus = 'NONE' WHERE serverId = :serverId AND silenceStatus = 'TEMPORAL'")
    suspend fun resetTemporalSilence(serverId: Long)
}
