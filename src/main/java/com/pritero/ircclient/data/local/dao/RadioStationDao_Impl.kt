/*
 * Persists the list of radio stations. getAll streams them sorted by name and re-queries whenever
 * radio_stations changes, insert adds or overwrites a station, delete removes one by id, and
 * getCount returns the number of rows.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.RadioStationEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class RadioStationDao_Impl(
  private val __db: RoomDatabase,
) : RadioStationDao {
  /**
   * OR REPLACE means inserting an entity whose non-zero id already exists overwrites that station
   * instead of failing; id 0 adds a new one.
   */
  private val __insertAdapterOfRadioStationEntity: EntityInsertAdapter<RadioStationEntity> = object : EntityInsertAdapter<RadioStationEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `radio_stations` (`id`,`name`,`url`,`isDefault`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RadioStationEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.url)
      // SQLite has no boolean type, so isDefault is stored as 1 or 0, and getAll reads any
      // non-zero value as true.
      statement.bindLong(4, if (entity.isDefault) 1L else 0L)
    }
  }

  /**
   * Only id is bound, so the other fields of the passed entity need not match the stored row.
   */
  private val __deleteAdapterOfRadioStationEntity: EntityDeleteOrUpdateAdapter<RadioStationEntity> = object : EntityDeleteOrUpdateAdapter<RadioStationEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `radio_stations` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: RadioStationEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  public override fun getAll(): Flow<List<RadioStationEntity>> {
    // ORDER BY name uses SQLite's default binary collation, so uppercase sorts before lowercase:
    // 'Zeta' comes before 'alpha'.
    val _sql: String = "SELECT * FROM radio_stations ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("radio_stations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _result: MutableList<RadioStationEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(RadioStationEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfUrl),_stmt.getLong(_columnIndexOfIsDefault).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction; the new row id is not returned.
   */
  public override suspend fun insert(station: RadioStationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRadioStationEntity.insert(_connection, station)
  }

  public override suspend fun delete(station: RadioStationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRadioStationEntity.handle(_connection, station)
  }

  public override suspend fun getCount(): Long = __count(__db, "SELECT COUNT(*) FROM radio_stations")

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
