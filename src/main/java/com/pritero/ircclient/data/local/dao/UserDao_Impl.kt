/*
 * Maps rows of the SQLite `users` table to and from UserEntity objects on a Room database,
 * implementing UserDao. Writes go through three adapter objects whose SQL text and bind order must
 * match the same 18-column layout, and performSuspending runs them in a read-write transaction.
 * One-shot reads run read-only, and the Flow-returning reads are built with createFlow, which runs
 * the query again whenever the `users` table changes. Every reader finds column positions by name
 * once, then walks the result rows and rebuilds each entity field by field. Along the way it turns
 * 0/1 integers into booleans and stored enum names into UserStatus or HandshakeStatus through the
 * private converters at the end. Each prepared statement is closed in a finally block, so a
 * conversion error thrown mid-query still releases it.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pritero.ircclient.data.local.entities.HandshakeStatus
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-call-site")
class UserDao_Impl(
    private val db: RoomDatabase,
) : UserDao {
    /**
     * Writes every column of one UserEntity. Under INSERT OR REPLACE, a row whose key conflicts is
     * removed and the new values take its place, so nothing is merged. A caller that passes an
     * entity with default counters, for example unreadCount 0, overwrites the stored counters.
     */
    private val insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
        // The column list order fixes the placeholder numbers used in bind below: nickname is 1,
        // serverId is 2 and messagesSinceLastKey is 18. Adding or reordering a column means
        // changing this list and every index in bind together, or values land in the wrong columns
        // without any error.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `users` (`nickname`,`serverId`,`hostmask`,`previousHostmask`,`realName`,`isBlocked`,`ignoreStatus`,`silenceStatus`,`isFriend`,`isRegistered`,`avatarUrl`,`encryptionKey`,`secureHandshakeStatus`,`notes`,`isFavorite`,`lastVisited`,`unreadCount`,`messagesSinceLastKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Fills placeholders 1 to 18 for one entity. Absent nullable text becomes SQL NULL,
        // booleans become 1 or 0, and enums are stored as their constant name. That text is what
        // the readers and the literal 'NONE' and 'TEMPORAL' strings in the raw queries expect.
        override fun bind(
            statement: SQLiteStatement,
            entity: UserEntity,
        ) {
            // nickname and serverId are non-null in the entity, so they are bound directly with no
            // null branch.
            statement.bindText(1, entity.nickname)
            statement.bindLong(2, entity.serverId)
            // Copying the property into a local lets the null check smart-cast it to String for
            // bindText. A NULL hostmask later makes the equality and LIKE tests in the host
            // queries never match this row.
            val _tmpHostmask: String? = entity.hostmask
            if (_tmpHostmask == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpHostmask)
            }
            val _tmpPreviousHostmask: String? = entity.previousHostmask
            if (_tmpPreviousHostmask == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpPreviousHostmask)
            }
            val _tmpRealName: String? = entity.realName
            if (_tmpRealName == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpRealName)
            }
            // Booleans are stored as integers, true as 1 and false as 0. getFriendsForServer
            // depends on this, since it matches isFriend = 1 exactly.
            val _tmp: Int = if (entity.isBlocked) 1 else 0
            statement.bindLong(6, _tmp.toLong())
            // Both statuses are stored by name, for example UserStatus.TEMPORAL as the text
            // TEMPORAL. resetTemporalIgnore and resetTemporalSilence compare against that text.
            statement.bindText(7, __UserStatus_enumToString(entity.ignoreStatus))
            statement.bindText(8, __UserStatus_enumToString(entity.silenceStatus))
            val _tmp_1: Int = if (entity.isFriend) 1 else 0
            statement.bindLong(9, _tmp_1.toLong())
            val _tmp_2: Int = if (entity.isRegistered) 1 else 0
            statement.bindLong(10, _tmp_2.toLong())
            val _tmpAvatarUrl: String? = entity.avatarUrl
            if (_tmpAvatarUrl == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpAvatarUrl)
            }
            val _tmpEncryptionKey: String? = entity.encryptionKey
            if (_tmpEncryptionKey == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpEncryptionKey)
            }
            // The handshake state is stored by name as well, for example HandshakeStatus.REQUESTED
            // as REQUESTED. Reading back any text outside the four known names throws.
            statement.bindText(13, __HandshakeStatus_enumToString(entity.secureHandshakeStatus))
            val _tmpNotes: String? = entity.notes
            if (_tmpNotes == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpNotes)
            }
            val _tmp_3: Int = if (entity.isFavorite) 1 else 0
            statement.bindLong(15, _tmp_3.toLong())
            // lastVisited is already a Long and is bound unchanged. The two Int counters are
            // widened with toLong, which loses nothing on the way in, unlike the read path, where
            // toInt can cut a large stored value.
            statement.bindLong(16, entity.lastVisited)
            statement.bindLong(17, entity.unreadCount.toLong())
            statement.bindLong(18, entity.messagesSinceLastKey.toLong())
        }
    }

    // Deletes by the composite primary key (nickname, serverId)
    private val deleteAdapterOfUserEntity = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
        // Only the two key values decide which row goes, and the other fields of the passed entity
        // are ignored. A stale copy of a user therefore still deletes the current row for that
        // nickname and server. The nickname is compared with plain =, not through the LOWER
        // folding that getUser applies.
        override fun createQuery(): String = "DELETE FROM `users` WHERE `nickname` = ? AND `serverId` = ?"

        // Only the key fields are bound, in the order of the WHERE clause.
        override fun bind(
            statement: SQLiteStatement,
            entity: UserEntity,
        ) {
            statement.bindText(1, entity.nickname)
            statement.bindLong(2, entity.serverId)
        }
    }

    /**
     * Rewrites all 18 columns of the row found by the entity's own key. The WHERE values come from
     * the same entity as the SET values, so this can never move a row to a new nickname or
     * serverId. An entity whose key has no row changes nothing and raises no error.
     */
    private val updateAdapterOfUserEntity = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
        // OR ABORT makes a constraint failure stop this statement and throw, undoing its changes.
        // It does not replace or skip rows the way INSERT OR REPLACE does.
        override fun createQuery(): String =
            "UPDATE OR ABORT `users` SET `nickname` = ?,`serverId` = ?,`hostmask` = ?,`previousHostmask` = ?,`realName` = ?,`isBlocked` = ?,`ignoreStatus` = ?,`silenceStatus` = ?,`isFriend` = ?,`isRegistered` = ?,`avatarUrl` = ?,`encryptionKey` = ?,`secureHandshakeStatus` = ?,`notes` = ?,`isFavorite` = ?,`lastVisited` = ?,`unreadCount` = ?,`messagesSinceLastKey` = ? WHERE `nickname` = ? AND `serverId` = ?"

        // Placeholders 1 to 18 follow the SET list in the same order as the insert adapter, and 19
        // and 20 fill the WHERE clause. Both blocks must stay in step when a column is added.
        override fun bind(
            statement: SQLiteStatement,
            entity: UserEntity,
        ) {
            statement.bindText(1, entity.nickname)
            statement.bindLong(2, entity.serverId)
            val _tmpHostmask: String? = entity.hostmask
            if (_tmpHostmask == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpHostmask)
            }
            val _tmpPreviousHostmask: String? = entity.previousHostmask
            if (_tmpPreviousHostmask == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpPreviousHostmask)
            }
            val _tmpRealName: String? = entity.realName
            if (_tmpRealName == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpRealName)
            }
            val _tmp: Int = if (entity.isBlocked) 1 else 0
            statement.bindLong(6, _tmp.toLong())
            statement.bindText(7, __UserStatus_enumToString(entity.ignoreStatus))
            statement.bindText(8, __UserStatus_enumToString(entity.silenceStatus))
            val _tmp_1: Int = if (entity.isFriend) 1 else 0
            statement.bindLong(9, _tmp_1.toLong())
            val _tmp_2: Int = if (entity.isRegistered) 1 else 0
            statement.bindLong(10, _tmp_2.toLong())
            val _tmpAvatarUrl: String? = entity.avatarUrl
            if (_tmpAvatarUrl == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpAvatarUrl)
            }
            val _tmpEncryptionKey: String? = entity.encryptionKey
            if (_tmpEncryptionKey == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpEncryptionKey)
            }
            statement.bindText(13, __HandshakeStatus_enumToString(entity.secureHandshakeStatus))
            val _tmpNotes: String? = entity.notes
            if (_tmpNotes == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpNotes)
            }
            val _tmp_3: Int = if (entity.isFavorite) 1 else 0
            statement.bindLong(15, _tmp_3.toLong())
            statement.bindLong(16, entity.lastVisited)
            statement.bindLong(17, entity.unreadCount.toLong())
            statement.bindLong(18, entity.messagesSinceLastKey.toLong())
            // The key is bound a second time for the WHERE clause. For example, an entity with
            // nickname 'alice' and serverId 3 sets columns only on the row keyed ('alice', 3).
            statement.bindText(19, entity.nickname)
            statement.bindLong(20, entity.serverId)
        }
    }

    /**
     * Runs the insert in a read-write transaction (performSuspending with isReadOnly false and
     * inTransaction true) and suspends instead of blocking the caller. The expression body returns
     * whatever the block yields.
     */
    override suspend fun insertUser(user: UserEntity) =
        performSuspending(db, false, true) { _connection ->
            insertAdapterOfUserEntity.insert(_connection, user)
        }

    /**
     * Removes the row keyed by the entity's nickname and serverId inside a write transaction.
     * Deleting a user that is not stored affects zero rows and does not throw, because the count
     * from handle is not used.
     */
    override suspend fun deleteUser(user: UserEntity) {
        performSuspending(db, false, true) { _connection ->
            deleteAdapterOfUserEntity.handle(_connection, user)
        }
    }

    /**
     * Overwrites the stored row with the entity's values inside a write transaction. The
     * affected-row count is dropped, so a caller cannot tell whether a row existed. insertUser is
     * the call that also creates missing users.
     */
    override suspend fun updateUser(user: UserEntity) {
        performSuspending(db, false, true) { _connection ->
            updateAdapterOfUserEntity.handle(_connection, user)
        }
    }

    /**
     * Emits every user stored for one server and emits again each time the users table changes.
     * The order is not guaranteed, since the query has no ORDER BY.
     */
    override fun getUsersForServer(serverId: Long): Flow<List<UserEntity>> {
        // Only serverId narrows the rows, so users with the same nickname on other servers are
        // separate rows and are left out.
        val _sql = "SELECT * FROM users WHERE serverId = ?"
        // createFlow gets inTransaction false and watches only the users table. After each
        // invalidation of that table the lambda runs again and the flow emits the newly built
        // list.
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            // The try/finally closes the prepared statement even when a column lookup or an enum
            // conversion throws part way through the rows.
            try {
                // Placeholders are numbered from 1, not 0.
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                // Column positions are looked up by name once per run instead of assumed from the
                // insert order. A missing column throws here, before any row is read.
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                // An empty result yields an empty list, never null.
                val _result = mutableListOf<UserEntity>()
                // step moves to the next row and returns false after the last one, so each
                // matching row is read exactly once.
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    // Nullable columns are tested with isNull before reading, so SQL NULL comes
                    // back as Kotlin null rather than as text.
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    // Any nonzero integer reads as true, but the Long is cut to Int first. For
                    // example, a stored 5 reads as true, while a stored 4294967296 becomes 0 and
                    // reads as false. Rows written by the adapters only ever hold 0 or 1.
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    // The stored text must be exactly NONE, TEMPORAL or DEFINITIVE. Anything else,
                    // including lower-case none, throws IllegalArgumentException, which ends this
                    // run of the query and reaches the flow's collector as an error.
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    // An unknown handshake name throws here as well, so no partial list is emitted
                    // for this run.
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    // lastVisited is read back as the full Long, so it round-trips unchanged.
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    // Counters are read as Long and narrowed to Int, so a value above
                    // Int.MAX_VALUE wraps. For example, 2147483648 reads as -2147483648.
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                // The finished list is the lambda's value, and createFlow passes it on to
                // collectors.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one user on a server, comparing nicknames without regard to case, so a search for
     * 'Alice' finds a stored 'alice'. Returns null when no row matches.
     */
    override suspend fun getUser(
        nickname: String,
        serverId: Long,
    ): UserEntity? {
        // If two stored nicknames differ only in case, for example 'Bob' and 'bob', both match.
        // Only the first row stepped is returned, and with no ORDER BY nothing fixes which one
        // that is.
        val _sql = "SELECT * FROM users WHERE LOWER(nickname) = LOWER(?) AND serverId = ?"
        // Runs as a read-only suspend call outside a transaction (isReadOnly true, inTransaction
        // false). It reads the current state once and does not follow later changes; getUserFlow
        // is the observing form.
        return performSuspending(db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Placeholder 1 takes the nickname and 2 the serverId, matching their order in the
                // SQL.
                var _argIndex = 1
                _stmt.bindText(_argIndex, nickname)
                _argIndex = 2
                _stmt.bindLong(_argIndex, serverId)
                // The column lookups run even when no row matches, so a table without one of these
                // columns throws rather than returning null.
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                // Only one step is taken, and it decides between building an entity from the first
                // row and returning null.
                val _result: UserEntity?
                if (_stmt.step()) {
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _result =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                } else {
                    // With no matching row the method returns null instead of throwing.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observing form of getUser with the same case-insensitive nickname match. It emits null while
     * the user is absent and emits again, possibly an equal value, after any change to the users
     * table.
     */
    override fun getUserFlow(
        nickname: String,
        serverId: Long,
    ): Flow<UserEntity?> {
        // This SQL is the same as in getUser. Changing the matching rule in one without the other
        // makes the flow and the one-shot lookup disagree about which user a nickname names.
        val _sql = "SELECT * FROM users WHERE LOWER(nickname) = LOWER(?) AND serverId = ?"
        // The whole users table is watched, so writes to any user on any server make this flow run
        // the lookup again.
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, nickname)
                _argIndex = 2
                _stmt.bindLong(_argIndex, serverId)
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                // As in getUser, only the first matching row is turned into an entity.
                val _result: UserEntity?
                if (_stmt.step()) {
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _result =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                } else {
                    // An absent user emits null, and the flow keeps running, so it emits the
                    // entity once a matching row is inserted.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the server's users whose ignore status or silence status differs from the passed
     * value. With none = NONE, a user with ignoreStatus NONE and silenceStatus TEMPORAL is
     * included, while one with both NONE is left out.
     */
    override suspend fun getFilteredUsers(
        serverId: Long,
        none: UserStatus,
    ): List<UserEntity> {
        // The OR means a user only needs one of the two statuses to differ to be kept.
        val _sql = "SELECT * FROM users WHERE serverId = ? AND (ignoreStatus != ? OR silenceStatus != ?)"
        // Read-only and outside a transaction, so the list is a snapshot that does not update.
        return performSuspending(db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _argIndex = 2
                // The status is compared in SQL, so it is bound in its stored text form, for
                // example UserStatus.NONE as NONE. The same text fills both placeholder 2 and
                // placeholder 3 because the OR tests two columns.
                _stmt.bindText(_argIndex, __UserStatus_enumToString(none))
                _argIndex = 3
                _stmt.bindText(_argIndex, __UserStatus_enumToString(none))
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                // The server having no users outside the passed status gives an empty list.
                val _result = mutableListOf<UserEntity>()
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits the server's users whose ignoreStatus differs from the passed value and ignores
     * silenceStatus entirely. With none = NONE it yields users ignored temporarily or
     * definitively, and it emits again after each users table change.
     */
    override fun getIgnoredUsersFlow(
        serverId: Long,
        none: UserStatus,
    ): Flow<List<UserEntity>> {
        val _sql = "SELECT * FROM users WHERE serverId = ? AND ignoreStatus != ?"
        // Each run of the query prepares its own statement and closes it before the list is
        // emitted.
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _argIndex = 2
                // Passing a status other than NONE changes the meaning. With TEMPORAL, the list
                // holds the NONE and DEFINITIVE users instead.
                _stmt.bindText(_argIndex, __UserStatus_enumToString(none))
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                val _result = mutableListOf<UserEntity>()
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits the server's users flagged as friends and runs again after every change to the users
     * table.
     */
    override fun getFriendsForServer(serverId: Long): Flow<List<UserEntity>> {
        // isFriend = 1 relies on the adapters storing true as exactly 1. The readers take any
        // nonzero value as true, but only 1 is matched here.
        val _sql = "SELECT * FROM users WHERE serverId = ? AND isFriend = 1"
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                val _result = mutableListOf<UserEntity>()
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Answers whether any user on the server with exactly this hostmask has an ignore status other
     * than NONE. It is a one-shot check, so callers must ask again rather than observe it.
     */
    override suspend fun isHostmaskIgnored(
        serverId: Long,
        hostmask: String,
    ): Boolean {
        // EXISTS returns one row holding 1 or 0, so a single step is enough. The literal 'NONE'
        // must stay equal to the text __UserStatus_enumToString writes for UserStatus.NONE. Rows
        // with a NULL hostmask never match, since NULL = ? is not true.
        val _sql = "SELECT EXISTS(SELECT 1 FROM users WHERE serverId = ? AND hostmask = ? AND ignoreStatus != 'NONE')"
        // Read-only and outside a transaction, like getUser.
        return performSuspending(db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _argIndex = 2
                _stmt.bindText(_argIndex, hostmask)
                val _result: Boolean
                if (_stmt.step()) {
                    val _tmp: Int
                    // Column 0 holds the EXISTS value, so 1 becomes true and 0 false.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp != 0
                } else {
                    // No row at all falls back to false, though EXISTS itself always produces a
                    // row.
                    _result = false
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits all users on the server whose stored hostmask equals the given text, which may be
     * several nicknames sharing one host. Users with no hostmask are never included.
     */
    override fun findByExactHost(
        serverId: Long,
        hostmask: String,
    ): Flow<List<UserEntity>> {
        // Plain = compares the whole string; findByHostDomain does a suffix match instead.
        val _sql = "SELECT * FROM users WHERE serverId = ? AND hostmask = ?"
        // The list is rebuilt after each users change, so a user whose hostmask changes leaves or
        // joins the next emission.
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _argIndex = 2
                _stmt.bindText(_argIndex, hostmask)
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                val _result = mutableListOf<UserEntity>()
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override fun findByHostDomain(
        serverId: Long,
        hostDomain: String,
    ): Flow<List<UserEntity>> {
        // The pattern is '%' followed by the bound text with no trailing %, which makes this a
        // suffix test. The bound text is itself part of the LIKE pattern, so a % or _ inside
        // hostDomain acts as a wildcard. SQLite's LIKE ignores case for ASCII letters by default.
        val _sql = "SELECT * FROM users WHERE serverId = ? AND hostmask LIKE '%' || ?"
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _argIndex = 2
                // hostDomain is bound as a parameter and joined to the pattern inside SQL, so its
                // quotes cannot end the string literal.
                _stmt.bindText(_argIndex, hostDomain)
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                val _result = mutableListOf<UserEntity>()
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits users on the server whose realName equals the given text exactly. Users with a NULL
     * realName never match.
     */
    override fun findByRealName(
        serverId: Long,
        realName: String,
    ): Flow<List<UserEntity>> {
        // Comparison uses plain =, so unlike findByHostDomain there is no wildcard or suffix
        // matching.
        val _sql = "SELECT * FROM users WHERE serverId = ? AND realName = ?"
        return createFlow(db, false, arrayOf("users")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _argIndex = 2
                _stmt.bindText(_argIndex, realName)
                val _columnIndexOfNickname = getColumnIndexOrThrow(_stmt, "nickname")
                val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
                val _columnIndexOfHostmask = getColumnIndexOrThrow(_stmt, "hostmask")
                val _columnIndexOfPreviousHostmask = getColumnIndexOrThrow(_stmt, "previousHostmask")
                val _columnIndexOfRealName = getColumnIndexOrThrow(_stmt, "realName")
                val _columnIndexOfIsBlocked = getColumnIndexOrThrow(_stmt, "isBlocked")
                val _columnIndexOfIgnoreStatus = getColumnIndexOrThrow(_stmt, "ignoreStatus")
                val _columnIndexOfSilenceStatus = getColumnIndexOrThrow(_stmt, "silenceStatus")
                val _columnIndexOfIsFriend = getColumnIndexOrThrow(_stmt, "isFriend")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfAvatarUrl = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfEncryptionKey = getColumnIndexOrThrow(_stmt, "encryptionKey")
                val _columnIndexOfSecureHandshakeStatus = getColumnIndexOrThrow(_stmt, "secureHandshakeStatus")
                val _columnIndexOfNotes = getColumnIndexOrThrow(_stmt, "notes")
                val _columnIndexOfIsFavorite = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfLastVisited = getColumnIndexOrThrow(_stmt, "lastVisited")
                val _columnIndexOfUnreadCount = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfMessagesSinceLastKey = getColumnIndexOrThrow(_stmt, "messagesSinceLastKey")
                val _result = mutableListOf<UserEntity>()
                while (_stmt.step()) {
                    val _item: UserEntity
                    val _tmpNickname: String
                    _tmpNickname = _stmt.getText(_columnIndexOfNickname)
                    val _tmpServerId: Long
                    _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
                    val _tmpHostmask: String?
                    if (_stmt.isNull(_columnIndexOfHostmask)) {
                        _tmpHostmask = null
                    } else {
                        _tmpHostmask = _stmt.getText(_columnIndexOfHostmask)
                    }
                    val _tmpPreviousHostmask: String?
                    if (_stmt.isNull(_columnIndexOfPreviousHostmask)) {
                        _tmpPreviousHostmask = null
                    } else {
                        _tmpPreviousHostmask = _stmt.getText(_columnIndexOfPreviousHostmask)
                    }
                    val _tmpRealName: String?
                    if (_stmt.isNull(_columnIndexOfRealName)) {
                        _tmpRealName = null
                    } else {
                        _tmpRealName = _stmt.getText(_columnIndexOfRealName)
                    }
                    val _tmpIsBlocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
                    _tmpIsBlocked = _tmp != 0
                    val _tmpIgnoreStatus: UserStatus
                    _tmpIgnoreStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfIgnoreStatus))
                    val _tmpSilenceStatus: UserStatus
                    _tmpSilenceStatus = __UserStatus_stringToEnum(_stmt.getText(_columnIndexOfSilenceStatus))
                    val _tmpIsFriend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsFriend).toInt()
                    _tmpIsFriend = _tmp_1 != 0
                    val _tmpIsRegistered: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp_2 != 0
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpEncryptionKey: String?
                    if (_stmt.isNull(_columnIndexOfEncryptionKey)) {
                        _tmpEncryptionKey = null
                    } else {
                        _tmpEncryptionKey = _stmt.getText(_columnIndexOfEncryptionKey)
                    }
                    val _tmpSecureHandshakeStatus: HandshakeStatus
                    _tmpSecureHandshakeStatus = __HandshakeStatus_stringToEnum(_stmt.getText(_columnIndexOfSecureHandshakeStatus))
                    val _tmpNotes: String?
                    if (_stmt.isNull(_columnIndexOfNotes)) {
                        _tmpNotes = null
                    } else {
                        _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                    }
                    val _tmpIsFavorite: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_3 != 0
                    val _tmpLastVisited: Long
                    _tmpLastVisited = _stmt.getLong(_columnIndexOfLastVisited)
                    val _tmpUnreadCount: Int
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpMessagesSinceLastKey: Int
                    _tmpMessagesSinceLastKey = _stmt.getLong(_columnIndexOfMessagesSinceLastKey).toInt()
                    _item =
                        UserEntity(
                            nickname = _tmpNickname,
                            serverId = _tmpServerId,
                            hostmask = _tmpHostmask,
                            previousHostmask = _tmpPreviousHostmask,
                            realName = _tmpRealName,
                            isBlocked = _tmpIsBlocked,
                            ignoreStatus = _tmpIgnoreStatus,
                            silenceStatus = _tmpSilenceStatus,
                            isFriend = _tmpIsFriend,
                            isRegistered = _tmpIsRegistered,
                            avatarUrl = _tmpAvatarUrl,
                            encryptionKey = _tmpEncryptionKey,
                            secureHandshakeStatus = _tmpSecureHandshakeStatus,
                            notes = _tmpNotes,
                            isFavorite = _tmpIsFavorite,
                            lastVisited = _tmpLastVisited,
                            unreadCount = _tmpUnreadCount,
                            messagesSinceLastKey = _tmpMessagesSinceLastKey,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears temporary ignores for one server inside a write transaction. Every row with
     * ignoreStatus TEMPORAL becomes NONE, while DEFINITIVE and NONE rows are left alone.
     */
    override suspend fun resetTemporalIgnore(serverId: Long) {
        // The literals are the stored enum names and must match __UserStatus_enumToString.
        // Renaming a UserStatus constant without changing these strings leaves this update
        // matching nothing.
        val _sql = "UPDATE users SET ignoreStatus = 'NONE' WHERE serverId = ? AND ignoreStatus = 'TEMPORAL'"
        // Read-write and in a transaction, like the adapter-based writes above.
        performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                // A single step runs the UPDATE. It produces no result row, and the number of
                // changed rows is not reported back.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Works like resetTemporalIgnore but on silenceStatus. The two statuses are independent, so a
     * user can have a temporary silence cleared while still being ignored.
     */
    override suspend fun resetTemporalSilence(serverId: Long) {
        // Only TEMPORAL silences on this server are reset; DEFINITIVE ones stay.
        val _sql = "UPDATE users SET silenceStatus = 'NONE' WHERE serverId = ? AND silenceStatus = 'TEMPORAL'"
        performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, serverId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * getRequiredConverters returns an empty list, since enums are turned into text by the private
     * helpers below rather than by registered type converters.
     */
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }

    /**
     * Writes a UserStatus as its name. The when has no else, so adding a constant to UserStatus
     * stops compilation here until a case is added.
     */
    private fun __UserStatus_enumToString(_value: UserStatus): String =
        when (_value) {
            UserStatus.NONE -> "NONE"
            UserStatus.TEMPORAL -> "TEMPORAL"
            UserStatus.DEFINITIVE -> "DEFINITIVE"
        }

    /**
     * Writes a HandshakeStatus as its name. This when is also exhaustive without an else, so a new
     * constant must be given a case here.
     */
    private fun __HandshakeStatus_enumToString(_value: HandshakeStatus): String =
        when (_value) {
            HandshakeStatus.NONE -> "NONE"
            HandshakeStatus.REQUESTED -> "REQUESTED"
            HandshakeStatus.RECEIVED -> "RECEIVED"
            HandshakeStatus.COMPLETED -> "COMPLETED"
        }

    /**
     * Reverses __UserStatus_enumToString with exact, case-sensitive matching. Unlike the writer it
     * has an else branch that throws IllegalArgumentException. A newly added constant missing here
     * therefore compiles fine and fails only when a row holding its name is read.
     */
    private fun __UserStatus_stringToEnum(_value: String): UserStatus =
        when (_value) {
            "NONE" -> UserStatus.NONE
            "TEMPORAL" -> UserStatus.TEMPORAL
            "DEFINITIVE" -> UserStatus.DEFINITIVE
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }

    /**
     * Same rule for HandshakeStatus: the four names map back, and any other text, such as a
     * renamed value, throws and aborts the whole query that met it.
     */
    private fun __HandshakeStatus_stringToEnum(_value: String): HandshakeStatus =
        when (_value) {
            "REQUESTED" -> HandshakeStatus.REQUESTED
            "RECEIVED" -> HandshakeStatus.RECEIVED
            "NONE" -> HandshakeStatus.NONE
            "COMPLETED" -> HandshakeStatus.COMPLETED
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }
}
