package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.AsciiArtEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class AsciiArtDao_Impl(
  private val __db: RoomDatabase,
) : AsciiArtDao {
  private val __insertAdapterOfAsciiArtEntity: EntityInsertAdapter<AsciiArtEntity> = object : EntityInsertAdapter<AsciiArtEntity>() {
    // A nonzero id is inserted as given and aborts on a duplicate key.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `ascii_art` (`id`,`name`,`content`,`isPhrase`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AsciiArtEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.content)
      statement.bindLong(4, if (entity.isPhrase) 1L else 0L)
    }
  }

  private val __deleteAdapterOfAsciiArtEntity: EntityDeleteOrUpdateAdapter<AsciiArtEntity> = object : EntityDeleteOrUpdateAdapter<AsciiArtEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `ascii_art` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: AsciiArtEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  public override suspend fun insert(item: AsciiArtEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAsciiArtEntity.insertAndReturnId(_connection, item)
  }

  public override suspend fun delete(item: AsciiArtEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAsciiArtEntity.handle(_connection, item)
  }

  public override fun getAll(): Flow<List<AsciiArtEntity>> {
    val _sql: String = "SELECT * FROM ascii_art ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("ascii_art")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfIsPhrase: Int = getColumnIndexOrThrow(_stmt, "isPhrase")
        val _result: MutableList<AsciiArtEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(AsciiArtEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfContent),_stmt.getLong(_columnIndexOfIsPhrase).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCount(): Long = __count(__db, "SELECT count(*) FROM ascii_art")

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/** Runs a read-only COUNT query; shared by the DAOs that count their table. */
internal suspend fun __count(__db: RoomDatabase, _sql: String): Long = performSuspending(__db, true, false) { _connection ->
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    if (_stmt.step()) _stmt.getLong(0) else 0L
  } finally {
    _stmt.close()
  }
}
