package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.data.local.entities.BotWithCommands

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements BotDao. The relation queries read the bots, then their commands in a second query on
 * the same connection inside one transaction, as Room does for @Relation.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class BotDao_Impl(
  private val __db: RoomDatabase,
) : BotDao {
  private val __insertAdapterOfBotEntity: EntityInsertAdapter<BotEntity> = object : EntityInsertAdapter<BotEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `bots` (`id`,`name`,`description`,`serverId`,`iconName`,`isSystem`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BotEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.description)
      val _tmpServerId: Long? = entity.serverId
      if (_tmpServerId == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpServerId)
      }
      statement.bindText(5, entity.iconName)
      statement.bindLong(6, if (entity.isSystem) 1L else 0L)
    }
  }

  private val __deleteAdapterOfBotEntity: EntityDeleteOrUpdateAdapter<BotEntity> = object : EntityDeleteOrUpdateAdapter<BotEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `bots` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: BotEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __insertAdapterOfBotCommandEntity: EntityInsertAdapter<BotCommandEntity> = object : EntityInsertAdapter<BotCommandEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `bot_commands` (`id`,`botId`,`name`,`template`,`grammar`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BotCommandEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.botId)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.template)
      statement.bindText(5, entity.grammar)
    }
  }

  private val __deleteAdapterOfBotCommandEntity: EntityDeleteOrUpdateAdapter<BotCommandEntity> = object : EntityDeleteOrUpdateAdapter<BotCommandEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `bot_commands` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: BotCommandEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  public override fun getAllBotsWithCommands(): Flow<List<BotWithCommands>> {
    return createFlow(__db, true, arrayOf("bot_commands", "bots")) { _connection ->
      __readBotsWithCommands(_connection, _connection.prepare("SELECT * FROM bots ORDER BY isSystem DESC, name ASC"))
    }
  }

  public override fun getBotsForServer(serverId: Long): Flow<List<BotWithCommands>> {
    return createFlow(__db, true, arrayOf("bot_commands", "bots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM bots WHERE serverId = ? OR serverId IS NULL ORDER BY isSystem DESC, name ASC")
      _stmt.bindLong(1, serverId)
      __readBotsWithCommands(_connection, _stmt)
    }
  }

  public override suspend fun insertBot(bot: BotEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBotEntity.insertAndReturnId(_connection, bot)
  }

  public override suspend fun deleteAllCustomBots(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM bots WHERE isSystem = 0 OR (isSystem = 1 AND serverId IS NOT NULL)")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteBot(bot: BotEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfBotEntity.handle(_connection, bot)
  }

  public override suspend fun insertBotCommand(command: BotCommandEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBotCommandEntity.insert(_connection, command)
  }

  public override suspend fun deleteBotCommand(command: BotCommandEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfBotCommandEntity.handle(_connection, command)
  }

  public override suspend fun deleteCommandsForBot(botId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM bot_commands WHERE botId = ?")
    try {
      _stmt.bindLong(1, botId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  // Reads the bot rows of a prepared query, then loads every command of those bots and groups
  // them by botId; a bot without commands gets an empty list.
  private fun __readBotsWithCommands(_connection: SQLiteConnection, _stmt: SQLiteStatement): List<BotWithCommands> {
    val _bots: MutableList<BotEntity> = mutableListOf()
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
      val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "iconName")
      val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
      while (_stmt.step()) {
        val _tmpServerId: Long? = if (_stmt.isNull(_columnIndexOfServerId)) null else _stmt.getLong(_columnIndexOfServerId)
        _bots.add(BotEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfDescription),_tmpServerId,_stmt.getText(_columnIndexOfIconName),_stmt.getLong(_columnIndexOfIsSystem).toInt() != 0))
      }
    } finally {
      _stmt.close()
    }
    val _commands: MutableMap<Long, MutableList<BotCommandEntity>> = mutableMapOf()
    if (_bots.isNotEmpty()) {
      val _sql: String = "SELECT `id`,`botId`,`name`,`template`,`grammar` FROM `bot_commands` WHERE `botId` IN (" + _bots.joinToString(",") { "?" } + ")"
      val _cmdStmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        for ((_index, _bot) in _bots.withIndex()) {
          _cmdStmt.bindLong(_index + 1, _bot.id)
        }
        while (_cmdStmt.step()) {
          val _item = BotCommandEntity(_cmdStmt.getLong(0),_cmdStmt.getLong(1),_cmdStmt.getText(2),_cmdStmt.getText(3),_cmdStmt.getText(4))
          _commands.getOrPut(_item.botId) { mutableListOf() }.add(_item)
        }
      } finally {
        _cmdStmt.close()
      }
    }
    return _bots.map { BotWithCommands(it, _commands[it.id] ?: emptyList()) }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
