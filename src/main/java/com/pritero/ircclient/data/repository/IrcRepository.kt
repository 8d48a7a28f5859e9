package com.pritero.ircclient.data.repository

import com.pritero.ircclient.core.security.EncryptionManager
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.local.dao.TargetInfo
import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.data.local.entities.BotWithCommands
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.data.local.entities.ChannelEntity
import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.RadioStationEntity
import com.pritero.ircclient.data.local.entities.ScriptEntity
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The one access point to the database for the engine and the view model. Users leave here
 * decrypted: a user's secure chat key is stored encrypted with [STORAGE_KEY] and decrypted by
 * [decryptUser], which the user flows in this package apply to every emitted user.
 */
class IrcRepository(private val db: AppDatabase) {

    // Settings

    /** The settings row; the first time it is missing, the default row is written (and then emitted). */
    val settings: Flow<SettingsEntity?> = db.settingsDao().getSettings().onEach {
        if (it == null) db.settingsDao().updateSettings(SettingsEntity())
    }

    suspend fun updateSettings(settings: SettingsEntity) = db.settingsDao().updateSettings(settings)

    // Servers

    val servers: Flow<List<ServerEntity>> get() = db.serverDao().getAllServers()

    fun getAllServers(): Flow<List<ServerEntity>> = db.serverDao().getAllServers()

    suspend fun insertServer(server: ServerEntity): Long = db.serverDao().insertServer(server)

    suspend fun updateServer(server: ServerEntity) = db.serverDao().updateServer(server)

    suspend fun deleteServer(server: ServerEntity) = db.serverDao().deleteServer(server)

    // Channels (names match case-insensitively; the setters create a missing row first)

    suspend fun getChannel(serverId: Long, name: String): ChannelEntity? = db.channelDao().getChannel(serverId, name)

    suspend fun getChannelsForServer(serverId: Long): List<ChannelEntity> = db.channelDao().getChannelsForServer(serverId)

    fun getAllChannels(): Flow<List<ChannelEntity>> = db.channelDao().getAllChannels()

    suspend fun insertChannel(channel: ChannelEntity) = db.channelDao().insertChannel(channel)

    suspend fun deleteChannel(channel: ChannelEntity) = db.channelDao().deleteChannel(channel)

    // One check-then-insert at a time: when the engine and the view model both found no row, the
    // second REPLACE wiped what the first had set meanwhile (a joined room showed as not joined).
    private val channelRowLock = Mutex()

    private suspend fun ensureChannel(serverId: Long, name: String) = channelRowLock.withLock {
        if (db.channelDao().getChannel(serverId, name) == null) {
            db.channelDao().insertChannel(ChannelEntity(serverId = serverId, name = name))
        }
    }

    suspend fun setChannelJoined(serverId: Long, name: String, joined: Boolean) {
        ensureChannel(serverId, name)
        db.channelDao().setJoined(serverId, name, joined)
    }

    suspend fun setChannelBanned(serverId: Long, name: String, banned: Boolean) {
        ensureChannel(serverId, name)
        db.channelDao().setBanned(serverId, name, banned)
    }

    suspend fun setChannelTopic(serverId: Long, name: String, topic: String?) {
        ensureChannel(serverId, name)
        db.channelDao().setTopic(serverId, name, topic)
    }

    suspend fun setChannelFavorite(serverId: Long, name: String, favorite: Boolean) {
        ensureChannel(serverId, name)
        db.channelDao().setFavorite(serverId, name, favorite)
    }

    suspend fun setChannelLastVisited(serverId: Long, name: String, time: Long = System.currentTimeMillis()) {
        ensureChannel(serverId, name)
        db.channelDao().setLastVisited(serverId, name, time)
    }

    suspend fun setChannelSaveLog(serverId: Long, name: String, saveLog: Boolean) {
        ensureChannel(serverId, name)
        db.channelDao().setSaveLog(serverId, name, saveLog)
    }

    suspend fun incrementChannelUnread(serverId: Long, name: String) {
        ensureChannel(serverId, name)
        db.channelDao().incrementUnread(serverId, name)
    }

    suspend fun resetChannelUnread(serverId: Long, name: String) = db.channelDao().resetUnread(serverId, name)

    // Messages

    suspend fun insertMessage(message: MessageEntity) = db.messageDao().insertMessage(message)

    fun getMessagesForTarget(serverId: Long, target: String): Flow<List<MessageEntity>> =
        db.messageDao().getMessagesForTarget(serverId, target)

    fun getAllActiveTargets(): Flow<List<TargetInfo>> = db.messageDao().getAllActiveTargets()

    suspend fun clearHistory(serverId: Long, target: String) = db.messageDao().clearHistory(serverId, target)

    suspend fun limitHistory(serverId: Long, target: String, limit: Int) = db.messageDao().limitHistory(serverId, target, limit)

    suspend fun clearOrphanMessages() = db.messageDao().clearOrphanMessages()

    // Users

    /** Returns the user with its secure chat key in plain text; a key that does not decrypt is left as stored. */
    fun decryptUser(user: UserEntity?): UserEntity? {
        val key = user?.encryptionKey ?: return user
        return user.copy(encryptionKey = EncryptionManager.decrypt(key, STORAGE_KEY) ?: key)
    }

    private fun encryptUser(user: UserEntity): UserEntity {
        val key = user.encryptionKey ?: return user
        return user.copy(encryptionKey = EncryptionManager.encrypt(key, STORAGE_KEY))
    }

    suspend fun getUser(nickname: String, serverId: Long): UserEntity? = decryptUser(db.userDao().getUser(nickname, serverId))

    fun getUserFlow(nickname: String, serverId: Long): Flow<UserEntity?> = UserFlow(db.userDao().getUserFlow(nickname, serverId), this)

    /** Replaces the whole row of (nickname, serverId). */
    suspend fun insertUser(user: UserEntity) = db.userDao().insertUser(encryptUser(user))

    suspend fun updateUser(user: UserEntity) = db.userDao().updateUser(encryptUser(user))

    suspend fun deleteUser(user: UserEntity) = db.userDao().deleteUser(user)

    fun getUsersForServer(serverId: Long): Flow<List<UserEntity>> = UsersFlow(db.userDao().getUsersForServer(serverId), this)

    fun getFriendsForServer(serverId: Long): Flow<List<UserEntity>> =
        FriendsForServerFlow(db.userDao().getFriendsForServer(serverId), this)

    fun getIgnoredUsers(serverId: Long): Flow<List<UserEntity>> =
        IgnoredUsersFlow(db.userDao().getIgnoredUsersFlow(serverId, UserStatus.NONE), this)

    /** Users that are ignored or silenced on the server. */
    suspend fun getFilteredUsers(serverId: Long): List<UserEntity> =
        db.userDao().getFilteredUsers(serverId, UserStatus.NONE).map { decryptUser(it)!! }

    suspend fun isHostmaskIgnored(serverId: Long, hostmask: String): Boolean = db.userDao().isHostmaskIgnored(serverId, hostmask)

    fun findClonesByHost(serverId: Long, hostmask: String): Flow<List<UserEntity>> =
        ClonesByHostFlow(db.userDao().findByExactHost(serverId, hostmask), this)

    fun findRelatedByDomain(serverId: Long, hostDomain: String): Flow<List<UserEntity>> =
        RelatedByDomainFlow(db.userDao().findByHostDomain(serverId, hostDomain), this)

    fun findUsersByRealName(serverId: Long, realName: String): Flow<List<UserEntity>> =
        UsersByRealNameFlow(db.userDao().findByRealName(serverId, realName), this)

    /**
     * (ignoreStatus, silenceStatus) of the sender, or null when nothing is stored about it. A
     * sender whose hostmask belongs to an ignored user counts as ignored (TEMPORAL) too.
     */
    suspend fun getUserFilterStatus(serverId: Long, nickname: String, hostmask: String?): Pair<UserStatus, UserStatus>? {
        val user = db.userDao().getUser(nickname, serverId)
        var ignore = user?.ignoreStatus ?: UserStatus.NONE
        if (ignore == UserStatus.NONE && !hostmask.isNullOrEmpty() && db.userDao().isHostmaskIgnored(serverId, hostmask)) {
            ignore = UserStatus.TEMPORAL
        }
        if (user == null && ignore == UserStatus.NONE) return null
        return Pair(ignore, user?.silenceStatus ?: UserStatus.NONE)
    }

    /** Clears the TEMPORAL ignores and silences of a server (done on each registration). */
    suspend fun resetTemporalUserStates(serverId: Long) {
        db.userDao().resetTemporalIgnore(serverId)
        db.userDao().resetTemporalSilence(serverId)
    }

    /**
     * Applies change to the user's row (a new row when there is none). change sees the plain key; a
     * key it leaves as it is is written back exactly as stored.
     */
    suspend fun changeUser(serverId: Long, nickname: String, change: (UserEntity) -> UserEntity) {
        val stored = db.userDao().getUser(nickname, serverId)
        val user = decryptUser(stored) ?: UserEntity(nickname = nickname, serverId = serverId)
        val changed = change(user)
        db.userDao().insertUser(
            if (stored != null && changed.encryptionKey == user.encryptionKey) changed.copy(encryptionKey = stored.encryptionKey)
            else encryptUser(changed)
        )
    }

    suspend fun setUserFavorite(serverId: Long, nickname: String, favorite: Boolean) =
        changeUser(serverId, nickname) { it.copy(isFavorite = favorite) }

    suspend fun setUserLastVisited(serverId: Long, nickname: String, time: Long = System.currentTimeMillis()) =
        changeUser(serverId, nickname) { it.copy(lastVisited = time) }

    suspend fun incrementUserUnread(serverId: Long, nickname: String) =
        changeUser(serverId, nickname) { it.copy(unreadCount = it.unreadCount + 1) }

    suspend fun resetUserUnread(serverId: Long, nickname: String) =
        changeUser(serverId, nickname) { it.copy(unreadCount = 0) }

    // Channel discovery (LIST)

    suspend fun clearDiscovered(serverId: Long) = db.channelDiscoveryDao().clearDiscovered(serverId)

    suspend fun insertDiscovered(channel: ChannelDiscoveryEntity) = db.channelDiscoveryDao().insertDiscovered(channel)

    fun getDiscoveredChannels(serverId: Long): Flow<List<ChannelDiscoveryEntity>> = db.channelDiscoveryDao().getDiscoveredChannels(serverId)

    // ASCII art

    fun getAllAsciiArt(): Flow<List<AsciiArtEntity>> = db.asciiArtDao().getAll()

    suspend fun insertAsciiArt(item: AsciiArtEntity): Long = db.asciiArtDao().insert(item)

    suspend fun deleteAsciiArt(item: AsciiArtEntity) = db.asciiArtDao().delete(item)

    // Scripts

    fun getAllScripts(): Flow<List<ScriptEntity>> = db.scriptDao().getAllScripts()

    suspend fun getActiveScripts(): List<ScriptEntity> = db.scriptDao().getActiveScripts()

    suspend fun insertScript(script: ScriptEntity): Long = db.scriptDao().insertScript(script)

    suspend fun updateScript(script: ScriptEntity) = db.scriptDao().updateScript(script)

    suspend fun deleteScript(script: ScriptEntity) = db.scriptDao().deleteScript(script)

    // Radio stations

    fun getAllRadioStations(): Flow<List<RadioStationEntity>> = db.radioStationDao().getAll()

    suspend fun insertRadioStation(station: RadioStationEntity) = db.radioStationDao().insert(station)

    suspend fun deleteRadioStation(station: RadioStationEntity) = db.radioStationDao().delete(station)

    // Bots

    fun getAllBotsWithCommands(): Flow<List<BotWithCommands>> = db.botDao().getAllBotsWithCommands()

    fun getBotsForServer(serverId: Long): Flow<List<BotWithCommands>> = db.botDao().getBotsForServer(serverId)

    suspend fun insertBot(bot: BotEntity): Long = db.botDao().insertBot(bot)

    suspend fun deleteBot(bot: BotEntity) = db.botDao().deleteBot(bot)

    suspend fun deleteAllCustomBots() = db.botDao().deleteAllCustomBots()

    suspend fun insertBotCommand(command: BotCommandEntity) = db.botDao().insertBotCommand(command)

    suspend fun deleteBotCommand(command: BotCommandEntity) = db.botDao().deleteBotCommand(command)

    suspend fun deleteCommandsForBot(botId: Long) = db.botDao().deleteCommandsForBot(botId)

    // Ignored phrases

    fun getAllIgnoredPhrases(): Flow<List<IgnoredPhraseEntity>> = db.ignoredPhraseDao().getAllPhrases()

    suspend fun getPhrasesForServer(serverId: Long): List<IgnoredPhraseEntity> = db.ignoredPhraseDao().getPhrasesForServer(serverId)

    suspend fun insertIgnoredPhrase(phrase: IgnoredPhraseEntity) = db.ignoredPhraseDao().insertPhrase(phrase)

    suspend fun deleteIgnoredPhrase(phrase: IgnoredPhraseEntity) = db.ignoredPhraseDao().deletePhrase(phrase)

    private companion object {
        /** Key that user secure chat keys are stored under. */
        const val STORAGE_KEY = "pritero-irc-local-store"
    }
}
