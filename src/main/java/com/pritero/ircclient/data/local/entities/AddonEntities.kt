package com.pritero.ircclient.data.local.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import androidx.room.Relation

@Entity(tableName = "ascii_art")
data class AsciiArtEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val content: String,
    val isPhrase: Boolean = false,
)

/**
 * createdAt defaults to the time the object is built, and ScriptDao orders scripts by it.
 */
@Entity(tableName = "scripts")
data class ScriptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val content: String,
    val isActive: Boolean = true,
    val triggerType: String = "OUT",
    val createdAt: Long = System.currentTimeMillis(),
)

@Entity(tableName = "radio_stations")
data class RadioStationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val url: String,
    val isDefault: Boolean = false,
)

/** isSystem marks a built-in bot; a null serverId makes the bot available on every server. */
@Entity(tableName = "bots")
data class BotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val description: String = "",
    val serverId: Long? = null,
    val iconName: String = "SmartToy",
    val isSystem: Boolean = false,
)

/**
 * CASCADE deletes a bot's commands when the bot row is deleted.
 */
@Entity(
    tableName = "bot_commands",
    foreignKeys = [ForeignKey(entity = BotEntity::class, parentColumns = ["id"], childColumns = ["botId"], onDelete = ForeignKey.CASCADE)],
)
data class BotCommandEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val botId: Long,
    val name: String,
    val template: String,
    val grammar: String = "",
)

/**
 * Not a table: Room fills commands with every BotCommandEntity whose botId equals bot.id, which
 * can be an empty list.
 */
data class BotWithCommands(
    @Embedded val bot: BotEntity,
    @Relation(parentColumn = "id", entityColumn = "botId") val commands: List<BotCommandEntity>,
)

/** A null serverId applies the phrase on every server. */
@Entity(tableName = "ignored_phrases")
data class IgnoredPhraseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val phrase: String,
    val serverId: Long? = null,
)
