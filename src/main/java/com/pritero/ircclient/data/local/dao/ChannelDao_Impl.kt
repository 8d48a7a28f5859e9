package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.ChannelEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements ChannelDao against Room's statement API. The single-column updates share __execute,
 * which runs one statement in a write transaction and closes it.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class ChannelDao_Impl(
  private val __db: RoomDatabase,
) : ChannelDao {
  private val __insertAdapterOfChannelEntity: EntityInsertAdapter<ChannelEntity> = object : EntityInsertAdapter<ChannelEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `channels` (`serverId`,`name`,`password`,`isJoined`,`autoJoin`,`isBanned`,`unreadCount`,`saveLog`,`topic`,`isFavorite`,`lastVisited`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
      statement.bindLong(1, entity.serverId)
      statement.bindText(2, entity.name)
      val _tmpPassword: String? = entity.password
      if (_tmpPassword == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpPassword)
      }
      statement.bindLong(4, if (entity.isJoined) 1L else 0L)
      statement.bindLong(5, if (entity.autoJoin) 1L else 0L)
      statement.bindLong(6, if (entity.isBanned) 1L else 0L)
      statement.bindLong(7, entity.unreadCount.toLong())
      statement.bindLong(8, if (entity.saveLog) 1L else 0L)
      val _tmpTopic: String? = entity.topic
      if (_tmpTopic == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpTopic)
      }
      statement.bindLong(10, if (entity.isFavorite) 1L else 0L)
      statement.bindLong(11, entity.lastVisited)
    }
  }

  // Deletes by the composite primary key (name, serverId), matched exactly.
  private val __deleteAdapterOfChannelEntity: EntityDeleteOrUpdateAdapter<ChannelEntity> = object : EntityDeleteOrUpdateAdapter<ChannelEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `channels` WHERE `name` = ? AND `serverId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
      statement.bindText(1, entity.name)
      statement.bindLong(2, entity.serverId)
    }
  }

  public override suspend fun insertChannel(channel: ChannelEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelEntity.insert(_connection, channel)
  }

  public override suspend fun deleteChannel(channel: ChannelEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfChannelEntity.handle(_connection, channel)
  }

  public override suspend fun getChannel(serverId: Long, name: String): ChannelEntity? {
    val _sql: String = "SELECT * FROM channels WHERE serverId = ? AND LOWER(name) = LOWER(?) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, serverId)
        _stmt.bindText(2, name)
        if (_stmt.step()) __readChannel(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getChannelsForServer(serverId: Long): List<ChannelEntity> {
    val _sql: String = "SELECT * FROM channels WHERE serverId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, serverId)
        val _result: MutableList<ChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readChannel(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllChannels(): Flow<List<ChannelEntity>> {
    val _sql: String = "SELECT * FROM channels"
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readChannel(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setJoined(serverId: Long, name: String, isJoined: Boolean): Unit =
      __execute("UPDATE channels SET isJoined = ? WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, if (isJoined) 1L else 0L)
    _stmt.bindLong(2, serverId)
    _stmt.bindText(3, name)
  }

  public override suspend fun setBanned(serverId: Long, name: String, isBanned: Boolean): Unit =
      __execute("UPDATE channels SET isBanned = ? WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, if (isBanned) 1L else 0L)
    _stmt.bindLong(2, serverId)
    _stmt.bindText(3, name)
  }

  public override suspend fun setTopic(serverId: Long, name: String, topic: String?): Unit =
      __execute("UPDATE channels SET topic = ? WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    if (topic == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindText(1, topic)
    }
    _stmt.bindLong(2, serverId)
    _stmt.bindText(3, name)
  }

  public override suspend fun setFavorite(serverId: Long, name: String, isFavorite: Boolean): Unit =
      __execute("UPDATE channels SET isFavorite = ? WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, if (isFavorite) 1L else 0L)
    _stmt.bindLong(2, serverId)
    _stmt.bindText(3, name)
  }

  public override suspend fun setLastVisited(serverId: Long, name: String, lastVisited: Long): Unit =
      __execute("UPDATE channels SET lastVisited = ? WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, lastVisited)
    _stmt.bindLong(2, serverId)
    _stmt.bindText(3, name)
  }

  public override suspend fun setSaveLog(serverId: Long, name: String, saveLog: Boolean): Unit =
      __execute("UPDATE channels SET saveLog = ? WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, if (saveLog) 1L else 0L)
    _stmt.bindLong(2, serverId)
    _stmt.bindText(3, name)
  }

  public override suspend fun incrementUnread(serverId: Long, name: String): Unit =
      __execute("UPDATE channels SET unreadCount = unreadCount + 1 WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, serverId)
    _stmt.bindText(2, name)
  }

  public override suspend fun resetUnread(serverId: Long, name: String): Unit =
      __execute("UPDATE channels SET unreadCount = 0 WHERE serverId = ? AND LOWER(name) = LOWER(?)") { _stmt ->
    _stmt.bindLong(1, serverId)
    _stmt.bindText(2, name)
  }

  private suspend fun __execute(_sql: String, _bind: (SQLiteStatement) -> Unit): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _bind(_stmt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  // Columns are looked up by name, as SELECT * gives no fixed order.
  private fun __readChannel(_stmt: SQLiteStatement): ChannelEntity {
    val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
    val _columnIndexOfTopic: Int = getColumnIndexOrThrow(_stmt, "topic")
    return ChannelEntity(
      serverId = _stmt.getLong(getColumnIndexOrThrow(_stmt, "serverId")),
      name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      password = if (_stmt.isNull(_columnIndexOfPassword)) null else _stmt.getText(_columnIndexOfPassword),
      isJoined = _stmt.getLong(getColumnIndexOrThrow(_stmt, "isJoined")).toInt() != 0,
      autoJoin = _stmt.getLong(getColumnIndexOrThrow(_stmt, "autoJoin")).toInt() != 0,
      isBanned = _stmt.getLong(getColumnIndexOrThrow(_stmt, "isBanned")).toInt() != 0,
      unreadCount = _stmt.getLong(getColumnIndexOrThrow(_stmt, "unreadCount")).toInt(),
      saveLog = _stmt.getLong(getColumnIndexOrThrow(_stmt, "saveLog")).toInt() != 0,
      topic = if (_stmt.isNull(_columnIndexOfTopic)) null else _stmt.getText(_columnIndexOfTopic),
      isFavorite = _stmt.getLong(getColumnIndexOrThrow(_stmt, "isFavorite")).toInt() != 0,
      lastVisited = _stmt.getLong(getColumnIndexOrThrow(_stmt, "lastVisited")),
    )
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
