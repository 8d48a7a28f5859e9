/*
 * Keeps the list of ignored phrases, each either global (serverId NULL) or bound to one server.
 * getAllPhrases watches every row as a Flow, getPhrasesForServer takes a one-off read-only
 * snapshot, and both share __readPhrases to turn rows into entities. Inserts fail on a duplicate
 * id instead of replacing, and deletes match on id alone.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.IgnoredPhraseEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class IgnoredPhraseDao_Impl(
  private val __db: RoomDatabase,
) : IgnoredPhraseDao {
  /**
   * Under OR ABORT, an insert that hits an existing non-zero id throws and its transaction rolls
   * back; id 0 still gets a fresh id.
   */
  private val __insertAdapterOfIgnoredPhraseEntity: EntityInsertAdapter<IgnoredPhraseEntity> = object : EntityInsertAdapter<IgnoredPhraseEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `ignored_phrases` (`id`,`phrase`,`serverId`) VALUES (nullif(?, 0),?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: IgnoredPhraseEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.phrase)
      // A global phrase must reach the database as NULL, not 0, or getPhrasesForServer would no
      // longer match it through IS NULL.
      val _tmpServerId: Long? = entity.serverId
      if (_tmpServerId == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpServerId)
      }
    }
  }

  /**
   * Only the id is read from the entity; a phrase whose id matches no row deletes nothing.
   */
  private val __deleteAdapterOfIgnoredPhraseEntity: EntityDeleteOrUpdateAdapter<IgnoredPhraseEntity> = object : EntityDeleteOrUpdateAdapter<IgnoredPhraseEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `ignored_phrases` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: IgnoredPhraseEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  public override fun getAllPhrases(): Flow<List<IgnoredPhraseEntity>> {
    return createFlow(__db, false, arrayOf("ignored_phrases")) { _connection ->
      __readPhrases(_connection.prepare("SELECT * FROM ignored_phrases"), null)
    }
  }

  /**
   * IS NULL is needed because serverId = ? never matches NULL. With rows (spam, NULL), (foo, 5)
   * and (bar, 7), serverId 5 returns spam and foo.
   */
  public override suspend fun getPhrasesForServer(serverId: Long): List<IgnoredPhraseEntity> = performSuspending(__db, true, false) { _connection ->
    __readPhrases(_connection.prepare("SELECT * FROM ignored_phrases WHERE serverId IS NULL OR serverId = ?"), serverId)
  }

  public override suspend fun insertPhrase(phrase: IgnoredPhraseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfIgnoredPhraseEntity.insert(_connection, phrase)
  }

  public override suspend fun deletePhrase(phrase: IgnoredPhraseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfIgnoredPhraseEntity.handle(_connection, phrase)
  }

  // Binds serverId to the only parameter when given, reads every row and closes the statement.
  private fun __readPhrases(_stmt: SQLiteStatement, serverId: Long?): List<IgnoredPhraseEntity> {
    try {
      if (serverId != null) {
        _stmt.bindLong(1, serverId)
      }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfPhrase: Int = getColumnIndexOrThrow(_stmt, "phrase")
      val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
      val _result: MutableList<IgnoredPhraseEntity> = mutableListOf()
      while (_stmt.step()) {
        // getLong on a NULL column yields 0, so the null check keeps global phrases from coming
        // back with serverId 0.
        val _tmpServerId: Long? = if (_stmt.isNull(_columnIndexOfServerId)) null else _stmt.getLong(_columnIndexOfServerId)
        _result.add(IgnoredPhraseEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfPhrase),_tmpServerId))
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
