package com.pritero.ircclient.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.pritero.ircclient.data.local.dao.AsciiArtDao
import com.pritero.ircclient.data.local.dao.AsciiArtDao_Impl
import com.pritero.ircclient.data.local.dao.BotDao
import com.pritero.ircclient.data.local.dao.BotDao_Impl
import com.pritero.ircclient.data.local.dao.ChannelDao
import com.pritero.ircclient.data.local.dao.ChannelDao_Impl
import com.pritero.ircclient.data.local.dao.ChannelDiscoveryDao
import com.pritero.ircclient.data.local.dao.ChannelDiscoveryDao_Impl
import com.pritero.ircclient.data.local.dao.IgnoredPhraseDao
import com.pritero.ircclient.data.local.dao.IgnoredPhraseDao_Impl
import com.pritero.ircclient.data.local.dao.MessageDao
import com.pritero.ircclient.data.local.dao.MessageDao_Impl
import com.pritero.ircclient.data.local.dao.RadioStationDao
import com.pritero.ircclient.data.local.dao.RadioStationDao_Impl
import com.pritero.ircclient.data.local.dao.ScriptDao
import com.pritero.ircclient.data.local.dao.ScriptDao_Impl
import com.pritero.ircclient.data.local.dao.ServerDao
import com.pritero.ircclient.data.local.dao.ServerDao_Impl
import com.pritero.ircclient.data.local.dao.SettingsDao
import com.pritero.ircclient.data.local.dao.SettingsDao_Impl
import com.pritero.ircclient.data.local.dao.UserDao
import com.pritero.ircclient.data.local.dao.UserDao_Impl

import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class AppDatabase_Impl : AppDatabase() {
  private val _serverDao: Lazy<ServerDao> = lazy {
    ServerDao_Impl(this)
  }

  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  private val _messageDao: Lazy<MessageDao> = lazy {
    MessageDao_Impl(this)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _channelDiscoveryDao: Lazy<ChannelDiscoveryDao> = lazy {
    ChannelDiscoveryDao_Impl(this)
  }

  private val _settingsDao: Lazy<SettingsDao> = lazy {
    SettingsDao_Impl(this)
  }

  private val _asciiArtDao: Lazy<AsciiArtDao> = lazy {
    AsciiArtDao_Impl(this)
  }

  private val _scriptDao: Lazy<ScriptDao> = lazy {
    ScriptDao_Impl(this)
  }

  private val _radioStationDao: Lazy<RadioStationDao> = lazy {
    RadioStationDao_Impl(this)
  }

  private val _botDao: Lazy<BotDao> = lazy {
    BotDao_Impl(this)
  }

  private val _ignoredPhraseDao: Lazy<IgnoredPhraseDao> = lazy {
    IgnoredPhraseDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(24,
        "f8c0dba2ce33c59ad9226180a9d9d69f", "34f2988aa82add021d3af2d53bf92add") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `nickname` TEXT NOT NULL, `altNickname` TEXT, `generateRandomNick` INTEGER NOT NULL, `username` TEXT NOT NULL, `realName` TEXT NOT NULL, `password` TEXT, `useSsl` INTEGER NOT NULL, `allowPlainText` INTEGER NOT NULL, `encoding` TEXT NOT NULL, `isAutoConnect` INTEGER NOT NULL, `reconnectOpenChannels` INTEGER NOT NULL, `useSasl` INTEGER NOT NULL, `saslUsername` TEXT, `saslPassword` TEXT, `useBouncer` INTEGER NOT NULL, `bouncerNetwork` TEXT, `lastConnected` INTEGER NOT NULL, `email` TEXT, `onConnectCommands` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`serverId` INTEGER NOT NULL, `name` TEXT NOT NULL, `password` TEXT, `isJoined` INTEGER NOT NULL, `autoJoin` INTEGER NOT NULL, `isBanned` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `saveLog` INTEGER NOT NULL, `topic` TEXT, `isFavorite` INTEGER NOT NULL, `lastVisited` INTEGER NOT NULL, PRIMARY KEY(`name`, `serverId`), FOREIGN KEY(`serverId`) REFERENCES `servers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` INTEGER NOT NULL, `target` TEXT NOT NULL, `sender` TEXT NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isEncrypted` INTEGER NOT NULL, `isSystemMessage` INTEGER NOT NULL, `isModifiedByScript` INTEGER NOT NULL, `type` TEXT NOT NULL, `mediaUri` TEXT, `expiryTimestamp` INTEGER, `isIgnored` INTEGER NOT NULL, FOREIGN KEY(`serverId`) REFERENCES `servers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`nickname` TEXT NOT NULL, `serverId` INTEGER NOT NULL, `hostmask` TEXT, `previousHostmask` TEXT, `realName` TEXT, `isBlocked` INTEGER NOT NULL, `ignoreStatus` TEXT NOT NULL, `silenceStatus` TEXT NOT NULL, `isFriend` INTEGER NOT NULL, `isRegistered` INTEGER NOT NULL, `avatarUrl` TEXT, `encryptionKey` TEXT, `secureHandshakeStatus` TEXT NOT NULL, `notes` TEXT, `isFavorite` INTEGER NOT NULL, `lastVisited` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `messagesSinceLastKey` INTEGER NOT NULL, PRIMARY KEY(`nickname`, `serverId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channel_discovery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` INTEGER NOT NULL, `channelName` TEXT NOT NULL, `userCount` INTEGER NOT NULL, `topic` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`id` INTEGER NOT NULL, `showEventsInRoom` INTEGER NOT NULL, `isTtsActive` INTEGER NOT NULL, `soundOnFriendJoin` INTEGER NOT NULL, `soundOnPrivateMessage` INTEGER NOT NULL, `soundOnBan` INTEGER NOT NULL, `soundOnMention` INTEGER NOT NULL, `soundOnNotice` INTEGER NOT NULL, `joinDisplayMode` TEXT NOT NULL, `partDisplayMode` TEXT NOT NULL, `quitDisplayMode` TEXT NOT NULL, `nickChangeDisplayMode` TEXT NOT NULL, `kickDisplayMode` TEXT NOT NULL, `banDisplayMode` TEXT NOT NULL, `defaultSearchEngine` TEXT NOT NULL, `useProxy` INTEGER NOT NULL, `proxyHost` TEXT NOT NULL, `proxyPort` INTEGER NOT NULL, `proxyType` TEXT NOT NULL, `customUserAgent` TEXT NOT NULL, `openLinksExternally` INTEGER NOT NULL, `allowInternetLinks` INTEGER NOT NULL, `preferredBrowser` TEXT NOT NULL, `runInBackground` INTEGER NOT NULL, `enableFriendNotify` INTEGER NOT NULL, `showLinkPreviews` INTEGER NOT NULL, `autoLoadImages` INTEGER NOT NULL, `maxHistoryLines` INTEGER NOT NULL, `logStoragePath` TEXT NOT NULL, `enableIrcColors` INTEGER NOT NULL, `themeName` TEXT NOT NULL, `chatTheme` TEXT NOT NULL, `ownMessageColor` INTEGER NOT NULL, `ownNickColor` INTEGER NOT NULL, `otherBubbleColor` INTEGER NOT NULL, `ownBubbleColor` INTEGER NOT NULL, `ownBubbleColorEnd` INTEGER NOT NULL, `useBubbleGradient` INTEGER NOT NULL, `useHighContrast` INTEGER NOT NULL, `backgroundImageUrl` TEXT NOT NULL, `language` TEXT NOT NULL, `allowPrivateOnlyFromFriends` INTEGER NOT NULL, `autoResponseForBlockedPv` TEXT NOT NULL, `defaultAwayMessage` TEXT NOT NULL, `defaultBackMessage` TEXT NOT NULL, `defaultQuitMessage` TEXT NOT NULL, `defaultPartMessage` TEXT NOT NULL, `isRadioPluginEnabled` INTEGER NOT NULL, `selectedRadioName` TEXT NOT NULL, `selectedRadioUrl` TEXT NOT NULL, `mediaProvider` TEXT NOT NULL, `strictIrcMode` INTEGER NOT NULL, `moderationReasons` TEXT NOT NULL, `defaultBanDuration` INTEGER NOT NULL, `customColor1` INTEGER NOT NULL, `customColor2` INTEGER NOT NULL, `customColor3` INTEGER NOT NULL, `customColor4` INTEGER NOT NULL, `sendAwayMessageToRoom` INTEGER NOT NULL, `sendPartMessageToRoom` INTEGER NOT NULL, `sendQuitMessageToRoom` INTEGER NOT NULL, `onboardingCompleted` INTEGER NOT NULL, `defaultNickname` TEXT NOT NULL, `syncId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ascii_art` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `content` TEXT NOT NULL, `isPhrase` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scripts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `content` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `radio_stations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `isDefault` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `serverId` INTEGER, `iconName` TEXT NOT NULL, `isSystem` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bot_commands` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `botId` INTEGER NOT NULL, `name` TEXT NOT NULL, `template` TEXT NOT NULL, `grammar` TEXT NOT NULL, FOREIGN KEY(`botId`) REFERENCES `bots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ignored_phrases` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phrase` TEXT NOT NULL, `serverId` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8c0dba2ce33c59ad9226180a9d9d69f')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `servers`")
        connection.execSQL("DROP TABLE IF EXISTS `channels`")
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `channel_discovery`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `ascii_art`")
        connection.execSQL("DROP TABLE IF EXISTS `scripts`")
        connection.execSQL("DROP TABLE IF EXISTS `radio_stations`")
        connection.execSQL("DROP TABLE IF EXISTS `bots`")
        connection.execSQL("DROP TABLE IF EXISTS `bot_commands`")
        connection.execSQL("DROP TABLE IF EXISTS `ignored_phrases`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsServers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("host", TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("port", TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("nickname", TableInfo.Column("nickname", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("altNickname", TableInfo.Column("altNickname", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("generateRandomNick", TableInfo.Column("generateRandomNick", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("username", TableInfo.Column("username", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("realName", TableInfo.Column("realName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("password", TableInfo.Column("password", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("useSsl", TableInfo.Column("useSsl", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("allowPlainText", TableInfo.Column("allowPlainText", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("encoding", TableInfo.Column("encoding", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("isAutoConnect", TableInfo.Column("isAutoConnect", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("reconnectOpenChannels", TableInfo.Column("reconnectOpenChannels",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("useSasl", TableInfo.Column("useSasl", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("saslUsername", TableInfo.Column("saslUsername", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("saslPassword", TableInfo.Column("saslPassword", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("useBouncer", TableInfo.Column("useBouncer", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("bouncerNetwork", TableInfo.Column("bouncerNetwork", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("lastConnected", TableInfo.Column("lastConnected", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsServers.put("onConnectCommands", TableInfo.Column("onConnectCommands", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoServers: TableInfo = TableInfo("servers", _columnsServers, _foreignKeysServers,
            _indicesServers)
        val _existingServers: TableInfo = read(connection, "servers")
        if (!_infoServers.equals(_existingServers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |servers(com.pritero.ircclient.data.local.entities.ServerEntity).
              | Expected:
              |""".trimMargin() + _infoServers + """
              |
              | Found:
              |""".trimMargin() + _existingServers)
        }
        val _columnsChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannels.put("serverId", TableInfo.Column("serverId", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name", TableInfo.Column("name", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("password", TableInfo.Column("password", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isJoined", TableInfo.Column("isJoined", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("autoJoin", TableInfo.Column("autoJoin", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isBanned", TableInfo.Column("isBanned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("saveLog", TableInfo.Column("saveLog", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("topic", TableInfo.Column("topic", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("lastVisited", TableInfo.Column("lastVisited", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysChannels.add(TableInfo.ForeignKey("servers", "CASCADE", "NO ACTION",
            listOf("serverId"), listOf("id")))
        val _indicesChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, _foreignKeysChannels,
            _indicesChannels)
        val _existingChannels: TableInfo = read(connection, "channels")
        if (!_infoChannels.equals(_existingChannels)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |channels(com.pritero.ircclient.data.local.entities.ChannelEntity).
              | Expected:
              |""".trimMargin() + _infoChannels + """
              |
              | Found:
              |""".trimMargin() + _existingChannels)
        }
        val _columnsMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("serverId", TableInfo.Column("serverId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("target", TableInfo.Column("target", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("sender", TableInfo.Column("sender", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isEncrypted", TableInfo.Column("isEncrypted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isSystemMessage", TableInfo.Column("isSystemMessage", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isModifiedByScript", TableInfo.Column("isModifiedByScript", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("mediaUri", TableInfo.Column("mediaUri", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("expiryTimestamp", TableInfo.Column("expiryTimestamp", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isIgnored", TableInfo.Column("isIgnored", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMessages.add(TableInfo.ForeignKey("servers", "CASCADE", "NO ACTION",
            listOf("serverId"), listOf("id")))
        val _indicesMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages, _foreignKeysMessages,
            _indicesMessages)
        val _existingMessages: TableInfo = read(connection, "messages")
        if (!_infoMessages.equals(_existingMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |messages(com.pritero.ircclient.data.local.entities.MessageEntity).
              | Expected:
              |""".trimMargin() + _infoMessages + """
              |
              | Found:
              |""".trimMargin() + _existingMessages)
        }
        val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUsers.put("nickname", TableInfo.Column("nickname", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("serverId", TableInfo.Column("serverId", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("hostmask", TableInfo.Column("hostmask", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("previousHostmask", TableInfo.Column("previousHostmask", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("realName", TableInfo.Column("realName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isBlocked", TableInfo.Column("isBlocked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("ignoreStatus", TableInfo.Column("ignoreStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("silenceStatus", TableInfo.Column("silenceStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isFriend", TableInfo.Column("isFriend", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isRegistered", TableInfo.Column("isRegistered", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("encryptionKey", TableInfo.Column("encryptionKey", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("secureHandshakeStatus", TableInfo.Column("secureHandshakeStatus", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("lastVisited", TableInfo.Column("lastVisited", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("messagesSinceLastKey", TableInfo.Column("messagesSinceLastKey", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        val _existingUsers: TableInfo = read(connection, "users")
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |users(com.pritero.ircclient.data.local.entities.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUsers + """
              |
              | Found:
              |""".trimMargin() + _existingUsers)
        }
        val _columnsChannelDiscovery: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannelDiscovery.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelDiscovery.put("serverId", TableInfo.Column("serverId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelDiscovery.put("channelName", TableInfo.Column("channelName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelDiscovery.put("userCount", TableInfo.Column("userCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelDiscovery.put("topic", TableInfo.Column("topic", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannelDiscovery: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannelDiscovery: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChannelDiscovery: TableInfo = TableInfo("channel_discovery",
            _columnsChannelDiscovery, _foreignKeysChannelDiscovery, _indicesChannelDiscovery)
        val _existingChannelDiscovery: TableInfo = read(connection, "channel_discovery")
        if (!_infoChannelDiscovery.equals(_existingChannelDiscovery)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |channel_discovery(com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity).
              | Expected:
              |""".trimMargin() + _infoChannelDiscovery + """
              |
              | Found:
              |""".trimMargin() + _existingChannelDiscovery)
        }
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("showEventsInRoom", TableInfo.Column("showEventsInRoom", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("isTtsActive", TableInfo.Column("isTtsActive", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("soundOnFriendJoin", TableInfo.Column("soundOnFriendJoin",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("soundOnPrivateMessage", TableInfo.Column("soundOnPrivateMessage",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("soundOnBan", TableInfo.Column("soundOnBan", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("soundOnMention", TableInfo.Column("soundOnMention", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("soundOnNotice", TableInfo.Column("soundOnNotice", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("joinDisplayMode", TableInfo.Column("joinDisplayMode", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("partDisplayMode", TableInfo.Column("partDisplayMode", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("quitDisplayMode", TableInfo.Column("quitDisplayMode", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("nickChangeDisplayMode", TableInfo.Column("nickChangeDisplayMode",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("kickDisplayMode", TableInfo.Column("kickDisplayMode", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("banDisplayMode", TableInfo.Column("banDisplayMode", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultSearchEngine", TableInfo.Column("defaultSearchEngine", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("useProxy", TableInfo.Column("useProxy", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("proxyHost", TableInfo.Column("proxyHost", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("proxyPort", TableInfo.Column("proxyPort", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("proxyType", TableInfo.Column("proxyType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("customUserAgent", TableInfo.Column("customUserAgent", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("openLinksExternally", TableInfo.Column("openLinksExternally",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("allowInternetLinks", TableInfo.Column("allowInternetLinks",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("preferredBrowser", TableInfo.Column("preferredBrowser", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("runInBackground", TableInfo.Column("runInBackground", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("enableFriendNotify", TableInfo.Column("enableFriendNotify",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("showLinkPreviews", TableInfo.Column("showLinkPreviews", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("autoLoadImages", TableInfo.Column("autoLoadImages", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("maxHistoryLines", TableInfo.Column("maxHistoryLines", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("logStoragePath", TableInfo.Column("logStoragePath", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("enableIrcColors", TableInfo.Column("enableIrcColors", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("themeName", TableInfo.Column("themeName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("chatTheme", TableInfo.Column("chatTheme", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("ownMessageColor", TableInfo.Column("ownMessageColor", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("ownNickColor", TableInfo.Column("ownNickColor", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("otherBubbleColor", TableInfo.Column("otherBubbleColor", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("ownBubbleColor", TableInfo.Column("ownBubbleColor", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("ownBubbleColorEnd", TableInfo.Column("ownBubbleColorEnd", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("useBubbleGradient", TableInfo.Column("useBubbleGradient", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("useHighContrast", TableInfo.Column("useHighContrast", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("backgroundImageUrl", TableInfo.Column("backgroundImageUrl", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("language", TableInfo.Column("language", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("allowPrivateOnlyFromFriends",
            TableInfo.Column("allowPrivateOnlyFromFriends", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("autoResponseForBlockedPv",
            TableInfo.Column("autoResponseForBlockedPv", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultAwayMessage", TableInfo.Column("defaultAwayMessage", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultBackMessage", TableInfo.Column("defaultBackMessage", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultQuitMessage", TableInfo.Column("defaultQuitMessage", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultPartMessage", TableInfo.Column("defaultPartMessage", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("isRadioPluginEnabled", TableInfo.Column("isRadioPluginEnabled",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("selectedRadioName", TableInfo.Column("selectedRadioName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("selectedRadioUrl", TableInfo.Column("selectedRadioUrl", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("mediaProvider", TableInfo.Column("mediaProvider", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("strictIrcMode", TableInfo.Column("strictIrcMode", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("moderationReasons", TableInfo.Column("moderationReasons", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultBanDuration", TableInfo.Column("defaultBanDuration",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("customColor1", TableInfo.Column("customColor1", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("customColor2", TableInfo.Column("customColor2", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("customColor3", TableInfo.Column("customColor3", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("customColor4", TableInfo.Column("customColor4", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("sendAwayMessageToRoom",
            TableInfo.Column("sendAwayMessageToRoom", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("sendPartMessageToRoom",
            TableInfo.Column("sendPartMessageToRoom", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("sendQuitMessageToRoom",
            TableInfo.Column("sendQuitMessageToRoom", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("onboardingCompleted", TableInfo.Column("onboardingCompleted",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultNickname", TableInfo.Column("defaultNickname", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("syncId", TableInfo.Column("syncId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings,
            _foreignKeysAppSettings, _indicesAppSettings)
        val _existingAppSettings: TableInfo = read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_settings(com.pritero.ircclient.data.local.entities.SettingsEntity).
              | Expected:
              |""".trimMargin() + _infoAppSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAppSettings)
        }
        val _columnsAsciiArt: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAsciiArt.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsciiArt.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsciiArt.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsciiArt.put("isPhrase", TableInfo.Column("isPhrase", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAsciiArt: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAsciiArt: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAsciiArt: TableInfo = TableInfo("ascii_art", _columnsAsciiArt, _foreignKeysAsciiArt,
            _indicesAsciiArt)
        val _existingAsciiArt: TableInfo = read(connection, "ascii_art")
        if (!_infoAsciiArt.equals(_existingAsciiArt)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ascii_art(com.pritero.ircclient.data.local.entities.AsciiArtEntity).
              | Expected:
              |""".trimMargin() + _infoAsciiArt + """
              |
              | Found:
              |""".trimMargin() + _existingAsciiArt)
        }
        val _columnsScripts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScripts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScripts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScripts.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScripts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScripts.put("triggerType", TableInfo.Column("triggerType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScripts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScripts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScripts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScripts: TableInfo = TableInfo("scripts", _columnsScripts, _foreignKeysScripts,
            _indicesScripts)
        val _existingScripts: TableInfo = read(connection, "scripts")
        if (!_infoScripts.equals(_existingScripts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scripts(com.pritero.ircclient.data.local.entities.ScriptEntity).
              | Expected:
              |""".trimMargin() + _infoScripts + """
              |
              | Found:
              |""".trimMargin() + _existingScripts)
        }
        val _columnsRadioStations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRadioStations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioStations.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioStations.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRadioStations.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRadioStations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRadioStations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRadioStations: TableInfo = TableInfo("radio_stations", _columnsRadioStations,
            _foreignKeysRadioStations, _indicesRadioStations)
        val _existingRadioStations: TableInfo = read(connection, "radio_stations")
        if (!_infoRadioStations.equals(_existingRadioStations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |radio_stations(com.pritero.ircclient.data.local.entities.RadioStationEntity).
              | Expected:
              |""".trimMargin() + _infoRadioStations + """
              |
              | Found:
              |""".trimMargin() + _existingRadioStations)
        }
        val _columnsBots: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBots.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBots.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBots.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBots.put("serverId", TableInfo.Column("serverId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBots.put("iconName", TableInfo.Column("iconName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBots.put("isSystem", TableInfo.Column("isSystem", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBots: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBots: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBots: TableInfo = TableInfo("bots", _columnsBots, _foreignKeysBots, _indicesBots)
        val _existingBots: TableInfo = read(connection, "bots")
        if (!_infoBots.equals(_existingBots)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |bots(com.pritero.ircclient.data.local.entities.BotEntity).
              | Expected:
              |""".trimMargin() + _infoBots + """
              |
              | Found:
              |""".trimMargin() + _existingBots)
        }
        val _columnsBotCommands: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBotCommands.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBotCommands.put("botId", TableInfo.Column("botId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBotCommands.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBotCommands.put("template", TableInfo.Column("template", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBotCommands.put("grammar", TableInfo.Column("grammar", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBotCommands: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysBotCommands.add(TableInfo.ForeignKey("bots", "CASCADE", "NO ACTION",
            listOf("botId"), listOf("id")))
        val _indicesBotCommands: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBotCommands: TableInfo = TableInfo("bot_commands", _columnsBotCommands,
            _foreignKeysBotCommands, _indicesBotCommands)
        val _existingBotCommands: TableInfo = read(connection, "bot_commands")
        if (!_infoBotCommands.equals(_existingBotCommands)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |bot_commands(com.pritero.ircclient.data.local.entities.BotCommandEntity).
              | Expected:
              |""".trimMargin() + _infoBotCommands + """
              |
              | Found:
              |""".trimMargin() + _existingBotCommands)
        }
        val _columnsIgnoredPhrases: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIgnoredPhrases.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIgnoredPhrases.put("phrase", TableInfo.Column("phrase", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIgnoredPhrases.put("serverId", TableInfo.Column("serverId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIgnoredPhrases: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesIgnoredPhrases: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoIgnoredPhrases: TableInfo = TableInfo("ignored_phrases", _columnsIgnoredPhrases,
            _foreignKeysIgnoredPhrases, _indicesIgnoredPhrases)
        val _existingIgnoredPhrases: TableInfo = read(connection, "ignored_phrases")
        if (!_infoIgnoredPhrases.equals(_existingIgnoredPhrases)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ignored_phrases(com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity).
              | Expected:
              |""".trimMargin() + _infoIgnoredPhrases + """
              |
              | Found:
              |""".trimMargin() + _existingIgnoredPhrases)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "servers", "channels",
        "messages", "users", "channel_discovery", "app_settings", "ascii_art", "scripts",
        "radio_stations", "bots", "bot_commands", "ignored_phrases")
  }

  public override fun clearAllTables() {
    super.performClear(true, "servers", "channels", "messages", "users", "channel_discovery",
        "app_settings", "ascii_art", "scripts", "radio_stations", "bots", "bot_commands",
        "ignored_phrases")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ServerDao::class, ServerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelDao::class, ChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MessageDao::class, MessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelDiscoveryDao::class, ChannelDiscoveryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SettingsDao::class, SettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AsciiArtDao::class, AsciiArtDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScriptDao::class, ScriptDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RadioStationDao::class, RadioStationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BotDao::class, BotDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(IgnoredPhraseDao::class, IgnoredPhraseDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun serverDao(): ServerDao = _serverDao.value

  public override fun channelDao(): ChannelDao = _channelDao.value

  public override fun messageDao(): MessageDao = _messageDao.value

  public override fun userDao(): UserDao = _userDao.value

  public override fun channelDiscoveryDao(): ChannelDiscoveryDao = _channelDiscoveryDao.value

  public override fun settingsDao(): SettingsDao = _settingsDao.value

  public override fun asciiArtDao(): AsciiArtDao = _asciiArtDao.value

  public override fun scriptDao(): ScriptDao = _scriptDao.value

  public override fun radioStationDao(): RadioStationDao = _radioStationDao.value

  public override fun botDao(): BotDao = _botDao.value

  public override fun ignoredPhraseDao(): IgnoredPhraseDao = _ignoredPhraseDao.value
}
