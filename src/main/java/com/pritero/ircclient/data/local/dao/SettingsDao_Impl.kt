/*
 * Saves and loads one row of application settings in the `app_settings` table through Room.
 * `updateSettings` writes every field of a `SettingsEntity` with a single 64-parameter `INSERT OR
 * REPLACE` statement. `getSettings` returns a `Flow` that re-runs a `SELECT` for `id = 0` whenever
 * Room reports a change to `app_settings`. Each run maps that row back to an entity, or emits null
 * if the row is absent. The write path binds values by position in the column list, while the read
 * path finds columns by name, so the two sides agree through column names and not through column
 * order.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pritero.ircclient.data.local.entities.SettingsEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * These suppressions only silence compiler warnings for the two named checks and do not change
 * runtime behaviour. The class implements `SettingsDao` against `__db`, which supplies the
 * connections and the table-change notifications used by both methods.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class SettingsDao_Impl(
  private val __db: RoomDatabase,
) : SettingsDao {
  /**
   * Built once in `init` and reused for every write, so the SQL text and the binding logic are not
   * recreated on each call.
   */
  private val __insertAdapterOfSettingsEntity: EntityInsertAdapter<SettingsEntity>

  init {
    // The adapter is assigned here rather than at its declaration. Because it is a `val` with no
    // initializer, this must be its only assignment and must happen during construction.
    this.__insertAdapterOfSettingsEntity = object : EntityInsertAdapter<SettingsEntity>() {
      // `INSERT OR REPLACE` makes SQLite delete any row that conflicts on a uniqueness constraint
      // and then insert the new one, so this statement acts as an upsert. The column list has 64
      // names and 64 placeholders. Adding or removing a field means changing the list, the
      // placeholder count and every bind index in `bind` together, or values will land in the
      // wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `app_settings` (`id`,`showEventsInRoom`,`isTtsActive`,`soundOnFriendJoin`,`soundOnPrivateMessage`,`soundOnBan`,`soundOnMention`,`soundOnNotice`,`joinDisplayMode`,`partDisplayMode`,`quitDisplayMode`,`nickChangeDisplayMode`,`kickDisplayMode`,`banDisplayMode`,`defaultSearchEngine`,`useProxy`,`proxyHost`,`proxyPort`,`proxyType`,`customUserAgent`,`openLinksExternally`,`allowInternetLinks`,`preferredBrowser`,`runInBackground`,`enableFriendNotify`,`showLinkPreviews`,`autoLoadImages`,`maxHistoryLines`,`logStoragePath`,`enableIrcColors`,`themeName`,`chatTheme`,`ownMessageColor`,`ownNickColor`,`otherBubbleColor`,`ownBubbleColor`,`ownBubbleColorEnd`,`useBubbleGradient`,`useHighContrast`,`backgroundImageUrl`,`language`,`allowPrivateOnlyFromFriends`,`autoResponseForBlockedPv`,`defaultAwayMessage`,`defaultBackMessage`,`defaultQuitMessage`,`defaultPartMessage`,`isRadioPluginEnabled`,`selectedRadioName`,`selectedRadioUrl`,`mediaProvider`,`strictIrcMode`,`moderationReasons`,`defaultBanDuration`,`customColor1`,`customColor2`,`customColor3`,`customColor4`,`sendAwayMessageToRoom`,`sendPartMessageToRoom`,`sendQuitMessageToRoom`,`onboardingCompleted`,`defaultNickname`,`syncId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and follow the column order in `createQuery`. Boolean fields
      // are stored as 0 or 1 through `bindLong`, `Int` fields are widened to `Long`, and `Long`
      // fields are bound unchanged.
      protected override fun bind(statement: SQLiteStatement, entity: SettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        // For example, a `showEventsInRoom` of true becomes 1 and is bound at index 2, the second
        // column in the list. A value of false becomes 0.
        val _tmp: Int = if (entity.showEventsInRoom) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.isTtsActive) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.soundOnFriendJoin) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.soundOnPrivateMessage) 1 else 0
        statement.bindLong(5, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.soundOnBan) 1 else 0
        statement.bindLong(6, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.soundOnMention) 1 else 0
        statement.bindLong(7, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.soundOnNotice) 1 else 0
        statement.bindLong(8, _tmp_6.toLong())
        // The display-mode strings at indexes 9 to 14, and the search engine at 15, are bound as
        // text exactly as held by the entity.
        statement.bindText(9, entity.joinDisplayMode)
        statement.bindText(10, entity.partDisplayMode)
        statement.bindText(11, entity.quitDisplayMode)
        statement.bindText(12, entity.nickChangeDisplayMode)
        statement.bindText(13, entity.kickDisplayMode)
        statement.bindText(14, entity.banDisplayMode)
        statement.bindText(15, entity.defaultSearchEngine)
        val _tmp_7: Int = if (entity.useProxy) 1 else 0
        statement.bindLong(16, _tmp_7.toLong())
        statement.bindText(17, entity.proxyHost)
        // `proxyPort` is an `Int` widened to `Long` here, and `getSettings` narrows it back with
        // `toInt`. Any `Int` value therefore survives the round trip, for example 8080 is bound as
        // 8080L and read back as 8080.
        statement.bindLong(18, entity.proxyPort.toLong())
        statement.bindText(19, entity.proxyType)
        statement.bindText(20, entity.customUserAgent)
        val _tmp_8: Int = if (entity.openLinksExternally) 1 else 0
        statement.bindLong(21, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.allowInternetLinks) 1 else 0
        statement.bindLong(22, _tmp_9.toLong())
        statement.bindText(23, entity.preferredBrowser)
        val _tmp_10: Int = if (entity.runInBackground) 1 else 0
        statement.bindLong(24, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.enableFriendNotify) 1 else 0
        statement.bindLong(25, _tmp_11.toLong())
        val _tmp_12: Int = if (entity.showLinkPreviews) 1 else 0
        statement.bindLong(26, _tmp_12.toLong())
        val _tmp_13: Int = if (entity.autoLoadImages) 1 else 0
        statement.bindLong(27, _tmp_13.toLong())
        // `maxHistoryLines` takes the same `Int`-to-`Long` path as `proxyPort` and is narrowed
        // back on read.
        statement.bindLong(28, entity.maxHistoryLines.toLong())
        statement.bindText(29, entity.logStoragePath)
        val _tmp_14: Int = if (entity.enableIrcColors) 1 else 0
        statement.bindLong(30, _tmp_14.toLong())
        statement.bindText(31, entity.themeName)
        statement.bindText(32, entity.chatTheme)
        // The colour fields at indexes 33 to 37 are already `Long`, so they are bound without
        // conversion. They are read back with `getLong`, so the stored value comes back unchanged.
        statement.bindLong(33, entity.ownMessageColor)
        statement.bindLong(34, entity.ownNickColor)
        statement.bindLong(35, entity.otherBubbleColor)
        statement.bindLong(36, entity.ownBubbleColor)
        statement.bindLong(37, entity.ownBubbleColorEnd)
        val _tmp_15: Int = if (entity.useBubbleGradient) 1 else 0
        statement.bindLong(38, _tmp_15.toLong())
        val _tmp_16: Int = if (entity.useHighContrast) 1 else 0
        statement.bindLong(39, _tmp_16.toLong())
        statement.bindText(40, entity.backgroundImageUrl)
        statement.bindText(41, entity.language)
        val _tmp_17: Int = if (entity.allowPrivateOnlyFromFriends) 1 else 0
        statement.bindLong(42, _tmp_17.toLong())
        statement.bindText(43, entity.autoResponseForBlockedPv)
        statement.bindText(44, entity.defaultAwayMessage)
        statement.bindText(45, entity.defaultBackMessage)
        statement.bindText(46, entity.defaultQuitMessage)
        statement.bindText(47, entity.defaultPartMessage)
        val _tmp_18: Int = if (entity.isRadioPluginEnabled) 1 else 0
        statement.bindLong(48, _tmp_18.toLong())
        statement.bindText(49, entity.selectedRadioName)
        statement.bindText(50, entity.selectedRadioUrl)
        statement.bindText(51, entity.mediaProvider)
        val _tmp_19: Int = if (entity.strictIrcMode) 1 else 0
        statement.bindLong(52, _tmp_19.toLong())
        statement.bindText(53, entity.moderationReasons)
        // `defaultBanDuration` is an `Int`, widened here and narrowed again on read.
        statement.bindLong(54, entity.defaultBanDuration.toLong())
        // `customColor1` to `customColor4` are `Long` values bound directly, like the other colour
        // fields.
        statement.bindLong(55, entity.customColor1)
        statement.bindLong(56, entity.customColor2)
        statement.bindLong(57, entity.customColor3)
        statement.bindLong(58, entity.customColor4)
        val _tmp_20: Int = if (entity.sendAwayMessageToRoom) 1 else 0
        statement.bindLong(59, _tmp_20.toLong())
        val _tmp_21: Int = if (entity.sendPartMessageToRoom) 1 else 0
        statement.bindLong(60, _tmp_21.toLong())
        val _tmp_22: Int = if (entity.sendQuitMessageToRoom) 1 else 0
        statement.bindLong(61, _tmp_22.toLong())
        val _tmp_23: Int = if (entity.onboardingCompleted) 1 else 0
        statement.bindLong(62, _tmp_23.toLong())
        // Indexes 63 and 64 must stay the last two, matching the final two names in the column
        // list and the 64th placeholder.
        statement.bindText(63, entity.defaultNickname)
        statement.bindText(64, entity.syncId)
      }
    }
  }

  /**
   * Runs the write through `performSuspending`, passing false for read-only and true for running
   * inside a transaction. The caller suspends instead of blocking, and the single insert either
   * commits in full or rolls back. Despite its name, the method inserts when no matching row
   * exists, so the first call can also create the settings row. A successful write changes
   * `app_settings`, which makes every active `getSettings` flow re-query.
   */
  public override suspend fun updateSettings(settings: SettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSettingsEntity.insert(_connection, settings)
  }

  public override fun getSettings(): Flow<SettingsEntity?> {
    // The row id is fixed at 0, so only that row is ever read. An entity saved through
    // `updateSettings` with any other `id` is stored but never emitted by this flow.
    val _sql: String = "SELECT * FROM app_settings WHERE id = 0"
    // `createFlow` runs the block once when collection starts and again each time Room invalidates
    // one of the listed tables, here only `app_settings`. The false argument means the query does
    // not run inside a transaction. Each run emits the latest row, or null.
    return createFlow(__db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each column position is found by name in the result of `SELECT *`, so a change in the
        // table's column order does not affect mapping. If any listed column is missing from the
        // table, this lookup throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShowEventsInRoom: Int = getColumnIndexOrThrow(_stmt, "showEventsInRoom")
        val _columnIndexOfIsTtsActive: Int = getColumnIndexOrThrow(_stmt, "isTtsActive")
        val _columnIndexOfSoundOnFriendJoin: Int = getColumnIndexOrThrow(_stmt, "soundOnFriendJoin")
        val _columnIndexOfSoundOnPrivateMessage: Int = getColumnIndexOrThrow(_stmt, "soundOnPrivateMessage")
        val _columnIndexOfSoundOnBan: Int = getColumnIndexOrThrow(_stmt, "soundOnBan")
        val _columnIndexOfSoundOnMention: Int = getColumnIndexOrThrow(_stmt, "soundOnMention")
        val _columnIndexOfSoundOnNotice: Int = getColumnIndexOrThrow(_stmt, "soundOnNotice")
        val _columnIndexOfJoinDisplayMode: Int = getColumnIndexOrThrow(_stmt, "joinDisplayMode")
        val _columnIndexOfPartDisplayMode: Int = getColumnIndexOrThrow(_stmt, "partDisplayMode")
        val _columnIndexOfQuitDisplayMode: Int = getColumnIndexOrThrow(_stmt, "quitDisplayMode")
        val _columnIndexOfNickChangeDisplayMode: Int = getColumnIndexOrThrow(_stmt, "nickChangeDisplayMode")
        val _columnIndexOfKickDisplayMode: Int = getColumnIndexOrThrow(_stmt, "kickDisplayMode")
        val _columnIndexOfBanDisplayMode: Int = getColumnIndexOrThrow(_stmt, "banDisplayMode")
        val _columnIndexOfDefaultSearchEngine: Int = getColumnIndexOrThrow(_stmt, "defaultSearchEngine")
        val _columnIndexOfUseProxy: Int = getColumnIndexOrThrow(_stmt, "useProxy")
        val _columnIndexOfProxyHost: Int = getColumnIndexOrThrow(_stmt, "proxyHost")
        val _columnIndexOfProxyPort: Int = getColumnIndexOrThrow(_stmt, "proxyPort")
        val _columnIndexOfProxyType: Int = getColumnIndexOrThrow(_stmt, "proxyType")
        val _columnIndexOfCustomUserAgent: Int = getColumnIndexOrThrow(_stmt, "customUserAgent")
        val _columnIndexOfOpenLinksExternally: Int = getColumnIndexOrThrow(_stmt, "openLinksExternally")
        val _columnIndexOfAllowInternetLinks: Int = getColumnIndexOrThrow(_stmt, "allowInternetLinks")
        val _columnIndexOfPreferredBrowser: Int = getColumnIndexOrThrow(_stmt, "preferredBrowser")
        val _columnIndexOfRunInBackground: Int = getColumnIndexOrThrow(_stmt, "runInBackground")
        val _columnIndexOfEnableFriendNotify: Int = getColumnIndexOrThrow(_stmt, "enableFriendNotify")
        val _columnIndexOfShowLinkPreviews: Int = getColumnIndexOrThrow(_stmt, "showLinkPreviews")
        val _columnIndexOfAutoLoadImages: Int = getColumnIndexOrThrow(_stmt, "autoLoadImages")
        val _columnIndexOfMaxHistoryLines: Int = getColumnIndexOrThrow(_stmt, "maxHistoryLines")
        val _columnIndexOfLogStoragePath: Int = getColumnIndexOrThrow(_stmt, "logStoragePath")
        val _columnIndexOfEnableIrcColors: Int = getColumnIndexOrThrow(_stmt, "enableIrcColors")
        val _columnIndexOfThemeName: Int = getColumnIndexOrThrow(_stmt, "themeName")
        val _columnIndexOfChatTheme: Int = getColumnIndexOrThrow(_stmt, "chatTheme")
        val _columnIndexOfOwnMessageColor: Int = getColumnIndexOrThrow(_stmt, "ownMessageColor")
        val _columnIndexOfOwnNickColor: Int = getColumnIndexOrThrow(_stmt, "ownNickColor")
        val _columnIndexOfOtherBubbleColor: Int = getColumnIndexOrThrow(_stmt, "otherBubbleColor")
        val _columnIndexOfOwnBubbleColor: Int = getColumnIndexOrThrow(_stmt, "ownBubbleColor")
        val _columnIndexOfOwnBubbleColorEnd: Int = getColumnIndexOrThrow(_stmt, "ownBubbleColorEnd")
        val _columnIndexOfUseBubbleGradient: Int = getColumnIndexOrThrow(_stmt, "useBubbleGradient")
        val _columnIndexOfUseHighContrast: Int = getColumnIndexOrThrow(_stmt, "useHighContrast")
        val _columnIndexOfBackgroundImageUrl: Int = getColumnIndexOrThrow(_stmt, "backgroundImageUrl")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfAllowPrivateOnlyFromFriends: Int = getColumnIndexOrThrow(_stmt, "allowPrivateOnlyFromFriends")
        val _columnIndexOfAutoResponseForBlockedPv: Int = getColumnIndexOrThrow(_stmt, "autoResponseForBlockedPv")
        val _columnIndexOfDefaultAwayMessage: Int = getColumnIndexOrThrow(_stmt, "defaultAwayMessage")
        val _columnIndexOfDefaultBackMessage: Int = getColumnIndexOrThrow(_stmt, "defaultBackMessage")
        val _columnIndexOfDefaultQuitMessage: Int = getColumnIndexOrThrow(_stmt, "defaultQuitMessage")
        val _columnIndexOfDefaultPartMessage: Int = getColumnIndexOrThrow(_stmt, "defaultPartMessage")
        val _columnIndexOfIsRadioPluginEnabled: Int = getColumnIndexOrThrow(_stmt, "isRadioPluginEnabled")
        val _columnIndexOfSelectedRadioName: Int = getColumnIndexOrThrow(_stmt, "selectedRadioName")
        val _columnIndexOfSelectedRadioUrl: Int = getColumnIndexOrThrow(_stmt, "selectedRadioUrl")
        val _columnIndexOfMediaProvider: Int = getColumnIndexOrThrow(_stmt, "mediaProvider")
        val _columnIndexOfStrictIrcMode: Int = getColumnIndexOrThrow(_stmt, "strictIrcMode")
        val _columnIndexOfModerationReasons: Int = getColumnIndexOrThrow(_stmt, "moderationReasons")
        val _columnIndexOfDefaultBanDuration: Int = getColumnIndexOrThrow(_stmt, "defaultBanDuration")
        val _columnIndexOfCustomColor1: Int = getColumnIndexOrThrow(_stmt, "customColor1")
        val _columnIndexOfCustomColor2: Int = getColumnIndexOrThrow(_stmt, "customColor2")
        val _columnIndexOfCustomColor3: Int = getColumnIndexOrThrow(_stmt, "customColor3")
        val _columnIndexOfCustomColor4: Int = getColumnIndexOrThrow(_stmt, "customColor4")
        val _columnIndexOfSendAwayMessageToRoom: Int = getColumnIndexOrThrow(_stmt, "sendAwayMessageToRoom")
        val _columnIndexOfSendPartMessageToRoom: Int = getColumnIndexOrThrow(_stmt, "sendPartMessageToRoom")
        val _columnIndexOfSendQuitMessageToRoom: Int = getColumnIndexOrThrow(_stmt, "sendQuitMessageToRoom")
        val _columnIndexOfOnboardingCompleted: Int = getColumnIndexOrThrow(_stmt, "onboardingCompleted")
        val _columnIndexOfDefaultNickname: Int = getColumnIndexOrThrow(_stmt, "defaultNickname")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(_stmt, "syncId")
        // Declared without a value so that both branches below must assign it exactly once before
        // it is returned.
        val _result: SettingsEntity?
        if (_stmt.step()) {
          // `step` returns true when the query produced a row, and only that first row is mapped.
          // Boolean fields are rebuilt by testing the stored integer against zero: a stored 1
          // gives true and a stored 0 gives false, which reverses what `bind` writes. `Int` fields
          // are narrowed with `toInt`, and `Long` and text fields are taken as read.
          _result = SettingsEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            showEventsInRoom = _stmt.getLong(_columnIndexOfShowEventsInRoom).toInt() != 0,
            isTtsActive = _stmt.getLong(_columnIndexOfIsTtsActive).toInt() != 0,
            soundOnFriendJoin = _stmt.getLong(_columnIndexOfSoundOnFriendJoin).toInt() != 0,
            soundOnPrivateMessage = _stmt.getLong(_columnIndexOfSoundOnPrivateMessage).toInt() != 0,
            soundOnBan = _stmt.getLong(_columnIndexOfSoundOnBan).toInt() != 0,
            soundOnMention = _stmt.getLong(_columnIndexOfSoundOnMention).toInt() != 0,
            soundOnNotice = _stmt.getLong(_columnIndexOfSoundOnNotice).toInt() != 0,
            joinDisplayMode = _stmt.getText(_columnIndexOfJoinDisplayMode),
            partDisplayMode = _stmt.getText(_columnIndexOfPartDisplayMode),
            quitDisplayMode = _stmt.getText(_columnIndexOfQuitDisplayMode),
            nickChangeDisplayMode = _stmt.getText(_columnIndexOfNickChangeDisplayMode),
            kickDisplayMode = _stmt.getText(_columnIndexOfKickDisplayMode),
            banDisplayMode = _stmt.getText(_columnIndexOfBanDisplayMode),
            defaultSearchEngine = _stmt.getText(_columnIndexOfDefaultSearchEngine),
            useProxy = _stmt.getLong(_columnIndexOfUseProxy).toInt() != 0,
            proxyHost = _stmt.getText(_columnIndexOfProxyHost),
            proxyPort = _stmt.getLong(_columnIndexOfProxyPort).toInt(),
            proxyType = _stmt.getText(_columnIndexOfProxyType),
            customUserAgent = _stmt.getText(_columnIndexOfCustomUserAgent),
            openLinksExternally = _stmt.getLong(_columnIndexOfOpenLinksExternally).toInt() != 0,
            allowInternetLinks = _stmt.getLong(_columnIndexOfAllowInternetLinks).toInt() != 0,
            preferredBrowser = _stmt.getText(_columnIndexOfPreferredBrowser),
            runInBackground = _stmt.getLong(_columnIndexOfRunInBackground).toInt() != 0,
            enableFriendNotify = _stmt.getLong(_columnIndexOfEnableFriendNotify).toInt() != 0,
            showLinkPreviews = _stmt.getLong(_columnIndexOfShowLinkPreviews).toInt() != 0,
            autoLoadImages = _stmt.getLong(_columnIndexOfAutoLoadImages).toInt() != 0,
            maxHistoryLines = _stmt.getLong(_columnIndexOfMaxHistoryLines).toInt(),
            logStoragePath = _stmt.getText(_columnIndexOfLogStoragePath),
            enableIrcColors = _stmt.getLong(_columnIndexOfEnableIrcColors).toInt() != 0,
            themeName = _stmt.getText(_columnIndexOfThemeName),
            chatTheme = _stmt.getText(_columnIndexOfChatTheme),
            ownMessageColor = _stmt.getLong(_columnIndexOfOwnMessageColor),
            ownNickColor = _stmt.getLong(_columnIndexOfOwnNickColor),
            otherBubbleColor = _stmt.getLong(_columnIndexOfOtherBubbleColor),
            ownBubbleColor = _stmt.getLong(_columnIndexOfOwnBubbleColor),
            ownBubbleColorEnd = _stmt.getLong(_columnIndexOfOwnBubbleColorEnd),
            useBubbleGradient = _stmt.getLong(_columnIndexOfUseBubbleGradient).toInt() != 0,
            useHighContrast = _stmt.getLong(_columnIndexOfUseHighContrast).toInt() != 0,
            backgroundImageUrl = _stmt.getText(_columnIndexOfBackgroundImageUrl),
            language = _stmt.getText(_columnIndexOfLanguage),
            allowPrivateOnlyFromFriends = _stmt.getLong(_columnIndexOfAllowPrivateOnlyFromFriends).toInt() != 0,
            autoResponseForBlockedPv = _stmt.getText(_columnIndexOfAutoResponseForBlockedPv),
            defaultAwayMessage = _stmt.getText(_columnIndexOfDefaultAwayMessage),
            defaultBackMessage = _stmt.getText(_columnIndexOfDefaultBackMessage),
            defaultQuitMessage = _stmt.getText(_columnIndexOfDefaultQuitMessage),
            defaultPartMessage = _stmt.getText(_columnIndexOfDefaultPartMessage),
            isRadioPluginEnabled = _stmt.getLong(_columnIndexOfIsRadioPluginEnabled).toInt() != 0,
            selectedRadioName = _stmt.getText(_columnIndexOfSelectedRadioName),
            selectedRadioUrl = _stmt.getText(_columnIndexOfSelectedRadioUrl),
            mediaProvider = _stmt.getText(_columnIndexOfMediaProvider),
            strictIrcMode = _stmt.getLong(_columnIndexOfStrictIrcMode).toInt() != 0,
            moderationReasons = _stmt.getText(_columnIndexOfModerationReasons),
            defaultBanDuration = _stmt.getLong(_columnIndexOfDefaultBanDuration).toInt(),
            customColor1 = _stmt.getLong(_columnIndexOfCustomColor1),
            customColor2 = _stmt.getLong(_columnIndexOfCustomColor2),
            customColor3 = _stmt.getLong(_columnIndexOfCustomColor3),
            customColor4 = _stmt.getLong(_columnIndexOfCustomColor4),
            sendAwayMessageToRoom = _stmt.getLong(_columnIndexOfSendAwayMessageToRoom).toInt() != 0,
            sendPartMessageToRoom = _stmt.getLong(_columnIndexOfSendPartMessageToRoom).toInt() != 0,
            sendQuitMessageToRoom = _stmt.getLong(_columnIndexOfSendQuitMessageToRoom).toInt() != 0,
            onboardingCompleted = _stmt.getLong(_columnIndexOfOnboardingCompleted).toInt() != 0,
            defaultNickname = _stmt.getText(_columnIndexOfDefaultNickname),
            syncId = _stmt.getText(_columnIndexOfSyncId)
          )
        } else {
          // No row has id 0, for example before the first `updateSettings` call, so the flow emits
          // null and collectors must handle that case.
          _result = null
        }
        // The last expression of the lambda is what `createFlow` emits for this run.
        _result
      } finally {
        // Runs whether mapping succeeds or throws, so a failed lookup or conversion still releases
        // the prepared statement before the exception propagates to the flow.
        _stmt.close()
      }
    }
  }

  /**
   * Holds the static lookup of the type converters this class depends on.
   */
  public companion object {
    /**
     * Returns an empty list because every field is stored directly as an integer or as text, so no
     * converter types are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
