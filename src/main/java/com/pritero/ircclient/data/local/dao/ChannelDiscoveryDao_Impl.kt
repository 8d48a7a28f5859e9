/*
 * Stores and lists the channels a server reported, per server id. insertDiscovered writes one row,
 * getDiscoveredChannels returns a Flow that re-runs its query whenever the channel_discovery table
 * changes, and clearDiscovered removes a server's rows. The table has no key other than id, so
 * each insert of an entity with id 0 adds a new row. Clearing a server first keeps a fresh listing
 * from doubling the old one.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class ChannelDiscoveryDao_Impl(
  private val __db: RoomDatabase,
) : ChannelDiscoveryDao {
  /**
   * OR REPLACE only conflicts on id. A non-zero id that already exists overwrites that row, while
   * the same channelName in a new row is kept alongside the old one.
   */
  private val __insertAdapterOfChannelDiscoveryEntity: EntityInsertAdapter<ChannelDiscoveryEntity> = object : EntityInsertAdapter<ChannelDiscoveryEntity>() {
    // nullif(?, 0) lets SQLite assign the id of a new row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `channel_discovery` (`id`,`serverId`,`channelName`,`userCount`,`topic`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChannelDiscoveryEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.serverId)
      statement.bindText(3, entity.channelName)
      statement.bindLong(4, entity.userCount.toLong())
      statement.bindText(5, entity.topic)
    }
  }

  /**
   * Runs as a write inside its own transaction.
   */
  public override suspend fun insertDiscovered(channel: ChannelDiscoveryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelDiscoveryEntity.insert(_connection, channel)
  }

  public override fun getDiscoveredChannels(serverId: Long): Flow<List<ChannelDiscoveryEntity>> {
    // The busiest channels come first and ties fall back to name: (#b, 10), (#a, 50), (#c, 10)
    // come out as #a, #b, #c.
    val _sql: String = "SELECT * FROM channel_discovery WHERE serverId = ? ORDER BY userCount DESC, channelName ASC"
    return createFlow(__db, false, arrayOf("channel_discovery")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, serverId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfUserCount: Int = getColumnIndexOrThrow(_stmt, "userCount")
        val _columnIndexOfTopic: Int = getColumnIndexOrThrow(_stmt, "topic")
        val _result: MutableList<ChannelDiscoveryEntity> = mutableListOf()
        while (_stmt.step()) {
          // userCount was bound as a Long and is narrowed back to Int here.
          _result.add(ChannelDiscoveryEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfServerId),_stmt.getText(_columnIndexOfChannelName),_stmt.getLong(_columnIndexOfUserCount).toInt(),_stmt.getText(_columnIndexOfTopic)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearDiscovered(serverId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM channel_discovery WHERE serverId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, serverId)
      // step() runs the delete; a server with no rows leaves the table unchanged.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
