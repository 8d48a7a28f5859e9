/*
 * Stores IRC server profiles, one row per server with connection, identity, SASL and bouncer
 * settings. Reads rebuild each entity through __readServer, and getAllServers wraps that read in a
 * Flow that re-runs on every change to the servers table. Each write runs in its own transaction.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.ServerEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements ServerDao against Room's statement API, in the form of the generated DAOs. The 23
 * columns are written in one fixed order by bindServer, which the insert and update share.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class ServerDao_Impl(
  private val __db: RoomDatabase,
) : ServerDao {
  /**
   * OR REPLACE: a non-zero id that exists overwrites that server, while id 0 becomes NULL and gets
   * a new id, which insertServer returns.
   */
  private val __insertAdapterOfServerEntity: EntityInsertAdapter<ServerEntity> = object : EntityInsertAdapter<ServerEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `servers` (`id`,`name`,`host`,`port`,`nickname`,`altNickname`,`generateRandomNick`,`username`,`realName`,`password`,`useSsl`,`allowPlainText`,`encoding`,`isAutoConnect`,`reconnectOpenChannels`,`useSasl`,`saslUsername`,`saslPassword`,`useBouncer`,`bouncerNetwork`,`lastConnected`,`email`,`onConnectCommands`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ServerEntity) {
      __bindServer(statement, entity)
    }
  }

  private val __deleteAdapterOfServerEntity: EntityDeleteOrUpdateAdapter<ServerEntity> = object : EntityDeleteOrUpdateAdapter<ServerEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `servers` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ServerEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * OR ABORT: a constraint failure during the update throws and rolls back its transaction.
   */
  private val __updateAdapterOfServerEntity: EntityDeleteOrUpdateAdapter<ServerEntity> = object : EntityDeleteOrUpdateAdapter<ServerEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `servers` SET `id` = ?,`name` = ?,`host` = ?,`port` = ?,`nickname` = ?,`altNickname` = ?,`generateRandomNick` = ?,`username` = ?,`realName` = ?,`password` = ?,`useSsl` = ?,`allowPlainText` = ?,`encoding` = ?,`isAutoConnect` = ?,`reconnectOpenChannels` = ?,`useSasl` = ?,`saslUsername` = ?,`saslPassword` = ?,`useBouncer` = ?,`bouncerNetwork` = ?,`lastConnected` = ?,`email` = ?,`onConnectCommands` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ServerEntity) {
      __bindServer(statement, entity)
      // __bindServer fills slots 1 to 23, so the WHERE id takes slot 24. A server with id 7 sets
      // id = 7 and updates the row whose id is 7.
      statement.bindLong(24, entity.id)
    }
  }

  public override fun getAllServers(): Flow<List<ServerEntity>> {
    // There is no ORDER BY, so the list comes in whatever order SQLite returns the rows.
    val _sql: String = "SELECT * FROM servers"
    return createFlow(__db, false, arrayOf("servers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ServerEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readServer(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row id of the inserted or replaced server.
   */
  public override suspend fun insertServer(server: ServerEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfServerEntity.insertAndReturnId(_connection, server)
  }

  public override suspend fun updateServer(server: ServerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfServerEntity.handle(_connection, server)
  }

  /**
   * Deletes by id only; the other fields of the entity are not compared.
   */
  public override suspend fun deleteServer(server: ServerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfServerEntity.handle(_connection, server)
  }

  /**
   * Booleans are stored as 1 or 0 and port is widened to Long. The seven nullable strings go
   * through __bindTextOrNull.
   */
  private fun __bindServer(statement: SQLiteStatement, entity: ServerEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.host)
    statement.bindLong(4, entity.port.toLong())
    statement.bindText(5, entity.nickname)
    __bindTextOrNull(statement, 6, entity.altNickname)
    statement.bindLong(7, if (entity.generateRandomNick) 1L else 0L)
    statement.bindText(8, entity.username)
    statement.bindText(9, entity.realName)
    __bindTextOrNull(statement, 10, entity.password)
    statement.bindLong(11, if (entity.useSsl) 1L else 0L)
    statement.bindLong(12, if (entity.allowPlainText) 1L else 0L)
    statement.bindText(13, entity.encoding)
    statement.bindLong(14, if (entity.isAutoConnect) 1L else 0L)
    statement.bindLong(15, if (entity.reconnectOpenChannels) 1L else 0L)
    statement.bindLong(16, if (entity.useSasl) 1L else 0L)
    __bindTextOrNull(statement, 17, entity.saslUsername)
    __bindTextOrNull(statement, 18, entity.saslPassword)
    statement.bindLong(19, if (entity.useBouncer) 1L else 0L)
    __bindTextOrNull(statement, 20, entity.bouncerNetwork)
    statement.bindLong(21, entity.lastConnected)
    __bindTextOrNull(statement, 22, entity.email)
    __bindTextOrNull(statement, 23, entity.onConnectCommands)
  }

  /**
   * Needed because bindText takes a non-null String; a null value is written as SQL NULL.
   */
  private fun __bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  // Columns are looked up by name, as SELECT * gives no fixed order.
  private fun __readServer(_stmt: SQLiteStatement): ServerEntity {
    // Null-safe text read. The required columns go through !! below, so a NULL in name, host,
    // nickname, username, realName or encoding throws NullPointerException.
    fun text(name: String): String? {
      val _index: Int = getColumnIndexOrThrow(_stmt, name)
      return if (_stmt.isNull(_index)) null else _stmt.getText(_index)
    }
    // getLong on NULL yields 0, so long columns never fail here; booleans are read as true for any
    // non-zero value.
    fun long(name: String): Long = _stmt.getLong(getColumnIndexOrThrow(_stmt, name))
    // Arguments are positional and must follow ServerEntity's constructor order; port is narrowed
    // back from Long to Int.
    return ServerEntity(long("id"),text("name")!!,text("host")!!,long("port").toInt(),text("nickname")!!,text("altNickname"),long("generateRandomNick") != 0L,text("username")!!,text("realName")!!,text("password"),long("useSsl") != 0L,long("allowPlainText") != 0L,text("encoding")!!,long("isAutoConnect") != 0L,long("reconnectOpenChannels") != 0L,long("useSasl") != 0L,text("saslUsername"),text("saslPassword"),long("useBouncer") != 0L,text("bouncerNetwork"),long("lastConnected"),text("email"),text("onConnectCommands"))
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
