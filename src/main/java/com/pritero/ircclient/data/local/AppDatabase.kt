package com.pritero.ircclient.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pritero.ircclient.data.local.dao.AsciiArtDao
import com.pritero.ircclient.data.local.dao.BotDao
import com.pritero.ircclient.data.local.dao.ChannelDao
import com.pritero.ircclient.data.local.dao.ChannelDiscoveryDao
import com.pritero.ircclient.data.local.dao.IgnoredPhraseDao
import com.pritero.ircclient.data.local.dao.MessageDao
import com.pritero.ircclient.data.local.dao.RadioStationDao
import com.pritero.ircclient.data.local.dao.ScriptDao
import com.pritero.ircclient.data.local.dao.ServerDao
import com.pritero.ircclient.data.local.dao.SettingsDao
import com.pritero.ircclient.data.local.dao.UserDao
import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import com.pritero.ircclient.data.local.entities.ChannelEntity
import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.RadioStationEntity
import com.pritero.ircclient.data.local.entities.ScriptEntity
import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.data.local.entities.UserEntity

/**
 * The app's Room database (schema version 24). Room's processor does not run: AppDatabase_Impl
 * and the DAO _Impl classes are committed, and Room.databaseBuilder finds AppDatabase_Impl by name.
 */
@Database(
    entities = [
        ServerEntity::class, ChannelEntity::class, MessageEntity::class, UserEntity::class,
        ChannelDiscoveryEntity::class, SettingsEntity::class, AsciiArtEntity::class, ScriptEntity::class,
        RadioStationEntity::class, BotEntity::class, BotCommandEntity::class, IgnoredPhraseEntity::class,
    ],
    version = 24,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun serverDao(): ServerDao
    abstract fun channelDao(): ChannelDao
    abstract fun messageDao(): MessageDao
    abstract fun userDao(): UserDao
    abstract fun channelDiscoveryDao(): ChannelDiscoveryDao
    abstract fun settingsDao(): SettingsDao
    abstract fun asciiArtDao(): AsciiArtDao
    abstract fun scriptDao(): ScriptDao
    abstract fun radioStationDao(): RadioStationDao
    abstract fun botDao(): BotDao
    abstract fun ignoredPhraseDao(): IgnoredPhraseDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "irc_client.db")
                    .build()
                    .also { instance = it }
            }
    }
}
