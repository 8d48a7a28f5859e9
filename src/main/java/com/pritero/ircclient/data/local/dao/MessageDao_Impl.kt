/*
 * Implements MessageDao on top of a RoomDatabase. Writes run through performSuspending on a
 * writable connection inside a transaction. Reads return Flows from createFlow, which re-run their
 * query whenever one of the listed tables changes. Each result row is mapped field by field into a
 * MessageEntity or TargetInfo. Booleans are stored as 0/1 integers, and enums are stored by name
 * and converted through the private when-tables at the end of the class. The only shared state is
 * the database and the insert adapter built once in init.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pritero.ircclient.data.local.entities.HandshakeStatus
import com.pritero.ircclient.data.local.entities.MessageEntity
import com.pritero.ircclient.data.local.entities.MessageType

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class MessageDao_Impl(
  __db: RoomDatabase,
) : MessageDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertMessage call; it pairs the INSERT text with the
   * bind routine that fills its 13 placeholders.
   */
  private val __insertAdapterOfMessageEntity: EntityInsertAdapter<MessageEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMessageEntity = object : EntityInsertAdapter<MessageEntity>() {
      // nullif(?, 0) sends an entity id of 0 as NULL, and any other id is inserted as given.
      // Because of OR ABORT, a clash on a unique key fails the statement instead of replacing the
      // existing row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `messages` (`id`,`serverId`,`target`,`sender`,`text`,`timestamp`,`isEncrypted`,`isSystemMessage`,`isModifiedByScript`,`type`,`mediaUri`,`expiryTimestamp`,`isIgnored`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 13 must follow the column order in createQuery; reordering either side
      // silently stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.serverId)
        statement.bindText(3, entity.target)
        statement.bindText(4, entity.sender)
        statement.bindText(5, entity.text)
        statement.bindLong(6, entity.timestamp)
        val _tmp: Int = if (entity.isEncrypted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSystemMessage) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isModifiedByScript) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        // The type is written as its name, so __MessageType_stringToEnum must accept every string
        // this produces, or reads of the row will throw.
        statement.bindText(10, __MessageType_enumToString(entity.type))
        // The nullable columns are bound with bindNull explicitly so that a null reaches the
        // database as SQL NULL.
        val _tmpMediaUri: String? = entity.mediaUri
        if (_tmpMediaUri == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpMediaUri)
        }
        val _tmpExpiryTimestamp: Long? = entity.expiryTimestamp
        if (_tmpExpiryTimestamp == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpExpiryTimestamp)
        }
        val _tmp_3: Int = if (entity.isIgnored) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
      }
    }
  }

  /**
   * Suspends until the row is written on a writable, transactional connection; a constraint
   * failure from OR ABORT surfaces here as an exception.
   */
  public override suspend fun insertMessage(message: MessageEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMessageEntity.insert(_connection, message)
  }

  public override fun getMessagesForTarget(serverId: Long, target: String): Flow<List<MessageEntity>> {
    // Returns at most the 150 newest rows for an exact serverId and target, newest first; with 200
    // stored rows, the oldest 50 are not returned.
    val _sql: String = "SELECT * FROM messages WHERE serverId = ? AND target = ? ORDER BY timestamp DESC LIMIT 150"
    // Only the messages table is observed, so every change to it re-runs this block and emits a
    // fresh list.
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, serverId)
        _argIndex = 2
        _stmt.bindText(_argIndex, target)
        // With SELECT *, columns are looked up by name rather than position; a column missing from
        // the table throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsEncrypted: Int = getColumnIndexOrThrow(_stmt, "isEncrypted")
        val _columnIndexOfIsSystemMessage: Int = getColumnIndexOrThrow(_stmt, "isSystemMessage")
        val _columnIndexOfIsModifiedByScript: Int = getColumnIndexOrThrow(_stmt, "isModifiedByScript")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMediaUri: Int = getColumnIndexOrThrow(_stmt, "mediaUri")
        val _columnIndexOfExpiryTimestamp: Int = getColumnIndexOrThrow(_stmt, "expiryTimestamp")
        val _columnIndexOfIsIgnored: Int = getColumnIndexOrThrow(_stmt, "isIgnored")
        val _result: MutableList<MessageEntity> = mutableListOf()
        // Each step yields one row; when nothing matches, the loop never runs and an empty list is
        // emitted.
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServerId: Long
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsEncrypted: Boolean
          val _tmp: Int
          // Any non-zero stored value maps to true, so 2 reads as true and only 0 reads as false.
          _tmp = _stmt.getLong(_columnIndexOfIsEncrypted).toInt()
          _tmpIsEncrypted = _tmp != 0
          val _tmpIsSystemMessage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSystemMessage).toInt()
          _tmpIsSystemMessage = _tmp_1 != 0
          val _tmpIsModifiedByScript: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsModifiedByScript).toInt()
          _tmpIsModifiedByScript = _tmp_2 != 0
          val _tmpType: MessageType
          // A stored type string not handled in the when-table throws IllegalArgumentException,
          // which fails this emission of the Flow.
          _tmpType = __MessageType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpMediaUri: String?
          if (_stmt.isNull(_columnIndexOfMediaUri)) {
            _tmpMediaUri = null
          } else {
            _tmpMediaUri = _stmt.getText(_columnIndexOfMediaUri)
          }
          val _tmpExpiryTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfExpiryTimestamp)) {
            _tmpExpiryTimestamp = null
          } else {
            _tmpExpiryTimestamp = _stmt.getLong(_columnIndexOfExpiryTimestamp)
          }
          val _tmpIsIgnored: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsIgnored).toInt()
          _tmpIsIgnored = _tmp_3 != 0
          _item = MessageEntity(_tmpId,_tmpServerId,_tmpTarget,_tmpSender,_tmpText,_tmpTimestamp,_tmpIsEncrypted,_tmpIsSystemMessage,_tmpIsModifiedByScript,_tmpType,_tmpMediaUri,_tmpExpiryTimestamp,_tmpIsIgnored)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Collects every conversation target from three sources: message targets, channels that are
   * favourited, visited or joined, and favourited or visited users. Names beginning with 'WHOIS '
   * are skipped. Names are lowercased, except that any casing of 'status' becomes 'Status'. UNION
   * removes duplicates, so '#Foo' in messages and '#foo' in channels give a single '#foo' row.
   * Per-target fields are then joined case-insensitively, with COALESCE preferring the channel
   * value, then the user value, then 0.
   */
  public override fun getAllActiveTargets(): Flow<List<TargetInfo>> {
    val _sql: String = """
        |
        |        SELECT DISTINCT t.target, t.serverId, 
        |               COALESCE(c.unreadCount, u.unreadCount, 0) as unreadCount,
        |               c.isJoined, c.isBanned, c.saveLog, c.topic,
        |               COALESCE(c.isFavorite, u.isFavorite, 0) as isFavorite,
        |               COALESCE(c.lastVisited, u.lastVisited, 0) as lastVisited,
        |               u.encryptionKey, u.secureHandshakeStatus
        |        FROM (
        |            SELECT CASE WHEN LOWER(target) = 'status' THEN 'Status' ELSE LOWER(target) END as target, serverId FROM messages WHERE target NOT LIKE 'WHOIS %'
        |            UNION
        |            SELECT CASE WHEN LOWER(name) = 'status' THEN 'Status' ELSE LOWER(name) END as target, serverId FROM channels WHERE (isFavorite = 1 OR lastVisited > 0 OR isJoined = 1) AND name NOT LIKE 'WHOIS %'
        |            UNION
        |            SELECT LOWER(nickname) as target, serverId FROM users WHERE (isFavorite = 1 OR lastVisited > 0) AND nickname NOT LIKE 'WHOIS %'
        |        ) t
        |        LEFT JOIN channels c ON t.serverId = c.serverId AND LOWER(t.target) = LOWER(c.name)
        |        LEFT JOIN users u ON t.serverId = u.serverId AND LOWER(t.target) = LOWER(u.nickname)
        |        ORDER BY lastVisited DESC
        |    
        """.trimMargin()
    // Watching all three tables keeps the list current when messages, channel flags or user flags
    // change.
    return createFlow(__db, false, arrayOf("messages", "channels", "users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<TargetInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: TargetInfo
          val _tmpTarget: String
          // Columns are read by position 0 to 10, matching the SELECT list order; editing that
          // list requires updating these indices.
          _tmpTarget = _stmt.getText(0)
          val _tmpServerId: Long
          _tmpServerId = _stmt.getLong(1)
          // COALESCE(..., 0) keeps this column from ever being NULL, yet it is still read as
          // nullable.
          val _tmpUnreadCount: Int?
          if (_stmt.isNull(2)) {
            _tmpUnreadCount = null
          } else {
            _tmpUnreadCount = _stmt.getLong(2).toInt()
          }
          // isJoined, isBanned, saveLog and topic come only from the channel join, so for user
          // targets they are null rather than false.
          val _tmpIsJoined: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(3)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(3).toInt()
          }
          _tmpIsJoined = _tmp?.let { it != 0 }
          val _tmpIsBanned: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(4)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(4).toInt()
          }
          _tmpIsBanned = _tmp_1?.let { it != 0 }
          val _tmpSaveLog: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(5)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(5).toInt()
          }
          _tmpSaveLog = _tmp_2?.let { it != 0 }
          val _tmpTopic: String?
          if (_stmt.isNull(6)) {
            _tmpTopic = null
          } else {
            _tmpTopic = _stmt.getText(6)
          }
          val _tmpIsFavorite: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(7)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(7).toInt()
          }
          _tmpIsFavorite = _tmp_3?.let { it != 0 }
          val _tmpLastVisited: Long?
          if (_stmt.isNull(8)) {
            _tmpLastVisited = null
          } else {
            _tmpLastVisited = _stmt.getLong(8)
          }
          // The encryption key and handshake status come only from the users join, so they are
          // null for channel targets.
          val _tmpEncryptionKey: String?
          if (_stmt.isNull(9)) {
            _tmpEncryptionKey = null
          } else {
            _tmpEncryptionKey = _stmt.getText(9)
          }
          val _tmpSecureHandshakeStatus: HandshakeStatus?
          if (_stmt.isNull(10)) {
            _tmpSecureHandshakeStatus = null
          } else {
            // Only names in __HandshakeStatus_stringToEnum are accepted; any other stored text
            // throws.
            _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(10))
          }
          _item = TargetInfo(_tmpTarget,_tmpServerId,_tmpUnreadCount,_tmpIsJoined,_tmpIsBanned,_tmpSaveLog,_tmpTopic,_tmpIsFavorite,_tmpLastVisited,_tmpEncryptionKey,_tmpSecureHandshakeStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row whose serverId and target match exactly; the target comparison does not
   * lowercase, unlike getAllActiveTargets.
   */
  public override suspend fun clearHistory(serverId: Long, target: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE serverId = ? AND target = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, serverId)
      _argIndex = 2
      _stmt.bindText(_argIndex, target)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Keeps only the newest limit rows for one target and deletes the rest. For example, 200 rows
   * with limit 150 removes the 50 oldest. A limit of 0 deletes every row, and a negative limit
   * means no SQLite LIMIT, so nothing is deleted. When timestamps tie at the boundary, which of
   * the tied rows survive is not fixed.
   */
  public override suspend fun limitHistory(
    serverId: Long,
    target: String,
    limit: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        DELETE FROM messages 
        |        WHERE serverId = ? AND target = ? 
        |        AND id NOT IN (
        |            SELECT id FROM messages 
        |            WHERE serverId = ? AND target = ? 
        |            ORDER BY timestamp DESC LIMIT ?
        |        )
        |    
        """.trimMargin()
    // serverId and target are bound twice because the outer DELETE (positions 1–2) and the inner
    // SELECT (positions 3–4) each need them.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, serverId)
      _argIndex = 2
      _stmt.bindText(_argIndex, target)
      _argIndex = 3
      _stmt.bindLong(_argIndex, serverId)
      _argIndex = 4
      _stmt.bindText(_argIndex, target)
      _argIndex = 5
      _stmt.bindLong(_argIndex, limit.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every message lacking a channel row with the same serverId, an exactly equal name and
   * saveLog = 1. This includes messages to user targets, which never have a channel row.
   */
  public override suspend fun clearOrphanMessages(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE NOT EXISTS (SELECT 1 FROM channels WHERE channels.serverId = messages.serverId AND channels.name = messages.target AND channels.saveLog = 1)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The exhaustive when ensures that a new MessageType fails to compile here until it gets a
   * stored name.
   */
  private fun __MessageType_enumToString(_value: MessageType): String = when (_value) {
    MessageType.TEXT -> "TEXT"
    MessageType.IMAGE -> "IMAGE"
    MessageType.VOICE -> "VOICE"
    MessageType.FILE -> "FILE"
    MessageType.JOIN -> "JOIN"
    MessageType.PART -> "PART"
    MessageType.QUIT -> "QUIT"
    MessageType.KICK -> "KICK"
    MessageType.BAN -> "BAN"
    MessageType.NICK -> "NICK"
    MessageType.TOPIC -> "TOPIC"
    MessageType.NOTICE -> "NOTICE"
    MessageType.ACTION -> "ACTION"
    MessageType.MODE -> "MODE"
  }

  /**
   * Inverse of __MessageType_enumToString; both tables must stay in step.
   */
  private fun __MessageType_stringToEnum(_value: String): MessageType = when (_value) {
    "TEXT" -> MessageType.TEXT
    "IMAGE" -> MessageType.IMAGE
    "VOICE" -> MessageType.VOICE
    "FILE" -> MessageType.FILE
    "JOIN" -> MessageType.JOIN
    "PART" -> MessageType.PART
    "QUIT" -> MessageType.QUIT
    "KICK" -> MessageType.KICK
    "BAN" -> MessageType.BAN
    "NICK" -> MessageType.NICK
    "TOPIC" -> MessageType.TOPIC
    "NOTICE" -> MessageType.NOTICE
    "ACTION" -> MessageType.ACTION
    "MODE" -> MessageType.MODE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  private fun __HandshakeStatus_stringToEnum(_value: String): HandshakeStatus = when (_value) {
    "NONE" -> HandshakeStatus.NONE
    "REQUESTED" -> HandshakeStatus.REQUESTED
    "RECEIVED" -> HandshakeStatus.RECEIVED
    "COMPLETED" -> HandshakeStatus.COMPLETED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * An empty list means this DAO needs no type converters; enums are handled by the private
   * functions above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
