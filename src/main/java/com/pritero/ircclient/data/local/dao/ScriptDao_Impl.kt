/*
 * Implements ScriptDao on Room's statement API. getAllScripts yields a Flow that re-runs whenever
 * the scripts table changes, while getActiveScripts reads once without a transaction. Both hand
 * their prepared statement to __readScripts, which maps the rows and closes it. Each write runs in
 * its own transaction through one of three adapters, and only the insert reports the new id.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.ScriptEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class ScriptDao_Impl(
  private val __db: RoomDatabase,
) : ScriptDao {
  /**
   * OR ABORT makes an insert with an existing non-zero id throw rather than overwrite. An id of 0
   * is turned into NULL, so SQLite picks the id that insertScript returns.
   */
  private val __insertAdapterOfScriptEntity: EntityInsertAdapter<ScriptEntity> = object : EntityInsertAdapter<ScriptEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `scripts` (`id`,`name`,`content`,`isActive`,`triggerType`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ScriptEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.content)
      statement.bindLong(4, if (entity.isActive) 1L else 0L)
      statement.bindText(5, entity.triggerType)
      statement.bindLong(6, entity.createdAt)
    }
  }

  /**
   * Matches on id alone; a script already gone leaves the table as it was.
   */
  private val __deleteAdapterOfScriptEntity: EntityDeleteOrUpdateAdapter<ScriptEntity> = object : EntityDeleteOrUpdateAdapter<ScriptEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `scripts` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ScriptEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  // The row keeps its id; a missing row changes nothing.
  private val __updateAdapterOfScriptEntity: EntityDeleteOrUpdateAdapter<ScriptEntity> = object : EntityDeleteOrUpdateAdapter<ScriptEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `scripts` SET `id` = ?,`name` = ?,`content` = ?,`isActive` = ?,`triggerType` = ?,`createdAt` = ? WHERE `id` = ?"

    // id is bound twice: slot 1 sets it and slot 7 selects the row, so both carry entity.id.
    protected override fun bind(statement: SQLiteStatement, entity: ScriptEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.content)
      statement.bindLong(4, if (entity.isActive) 1L else 0L)
      statement.bindText(5, entity.triggerType)
      statement.bindLong(6, entity.createdAt)
      statement.bindLong(7, entity.id)
    }
  }

  public override fun getAllScripts(): Flow<List<ScriptEntity>> {
    return createFlow(__db, false, arrayOf("scripts")) { _connection ->
      __readScripts(_connection.prepare("SELECT * FROM scripts ORDER BY createdAt ASC"))
    }
  }

  /**
   * Filters on isActive = 1, the value a true isActive is written as, and keeps creation order so
   * older scripts come first.
   */
  public override suspend fun getActiveScripts(): List<ScriptEntity> = performSuspending(__db, true, false) { _connection ->
    __readScripts(_connection.prepare("SELECT * FROM scripts WHERE isActive = 1 ORDER BY createdAt ASC"))
  }

  /**
   * insertAndReturnId gives back the new script's row id, the key that update and delete later
   * match on.
   */
  public override suspend fun insertScript(script: ScriptEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScriptEntity.insertAndReturnId(_connection, script)
  }

  public override suspend fun updateScript(script: ScriptEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfScriptEntity.handle(_connection, script)
  }

  public override suspend fun deleteScript(script: ScriptEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfScriptEntity.handle(_connection, script)
  }

  /**
   * Takes ownership of the statement: it is closed in finally, even when a column is missing and
   * getColumnIndexOrThrow throws.
   */
  private fun __readScripts(_stmt: SQLiteStatement): List<ScriptEntity> {
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
      val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
      val _columnIndexOfTriggerType: Int = getColumnIndexOrThrow(_stmt, "triggerType")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _result: MutableList<ScriptEntity> = mutableListOf()
      while (_stmt.step()) {
        // Argument order must follow ScriptEntity's constructor; isActive comes back true for any
        // non-zero value.
        _result.add(ScriptEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfContent),_stmt.getLong(_columnIndexOfIsActive).toInt() != 0,_stmt.getText(_columnIndexOfTriggerType),_stmt.getLong(_columnIndexOfCreatedAt)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
