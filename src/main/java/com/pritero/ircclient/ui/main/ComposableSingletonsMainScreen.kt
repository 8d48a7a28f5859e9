/*
 * Holds one shared composable lambda for each label, icon or caption that the main screen passes
 * into button, menu and dialog slots, so callers hand over a ready reference instead of building a
 * new lambda inline. Each value is a top-level val, so it is created once when the file's class is
 * initialized and captures nothing. The same instance therefore reaches the slot on every
 * recomposition. Values typed RowScope.() -> Unit fit row-scoped slots such as button content,
 * while plain () -> Unit values fit icon, text and label slots. None of them holds state or needs
 * a call order.
 */
package com.pritero.ircclient.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.pritero.ircclient.R

// Singleton Compose lambdas for MainScreen icons, labels, and text.
internal val checkUpdatesButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.check_updates))
}
/**
 * Every close label here reads R.string.close, so editing that resource changes them all. Editing
 * one lambda body changes only that one instance.
 */
internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}
internal val closeTextButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}
internal val closeDialogButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}
/**
 * The tint is the fixed Color.Green, so it stays the same under any theme. A null
 * contentDescription makes the icon decorative for accessibility services.
 */
internal val downloadDoneIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.DownloadDone, null, tint = Color.Green)
}
/**
 * stringResource looks up the text when this composes, using the current configuration, so the
 * caption follows the active locale.
 */
internal val transferCompleteText: @Composable () -> Unit = {
    Text(stringResource(R.string.transfer_complete))
}
internal val viewPrivatesButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.view_privates))
}
/**
 * This label is a literal, so it shows the same text in every locale, unlike the resource-backed
 * labels beside it.
 */
internal val identifyTextButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Identificar")
}
internal val closeTextButtonSearchLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}
/**
 * MaterialTheme.colorScheme.error is read during composition, so this tint follows whichever color
 * scheme encloses the call site.
 */
internal val priorityHighErrorIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.PriorityHigh, null, tint = MaterialTheme.colorScheme.error)
}
internal val closeTextButtonSavedLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}
internal val privateChatButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.private_chat))
}
internal val closeTextButtonNickLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}
internal val searchUserText: @Composable () -> Unit = {
    Text(stringResource(R.string.search_user))
}
/**
 * This is a literal and is not looked up as a resource, so it does not change with the locale.
 */
internal val nicknameLettersText: @Composable () -> Unit = {
    Text("Nickname / Letters")
}
internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, null)
}
/**
 * This is the only icon in this file with a non-null contentDescription. It is the one that
 * accessibility services announce by name.
 */
internal val whoisInfoIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Info, "Whois")
}
/**
 * The AutoMirrored variant flips horizontally in right-to-left layouts.
 */
internal val messageIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Message, null)
}
internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.save))
}
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}
internal val joinRoomText: @Composable () -> Unit = {
    Text(stringResource(R.string.join_room))
}
internal val navRoomsText: @Composable () -> Unit = {
    Text(stringResource(R.string.nav_rooms))
}
internal val saveDialogButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.save))
}
internal val cancelDialogButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}
internal val newPrivateText: @Composable () -> Unit = {
    Text(stringResource(R.string.new_private))
}
/**
 * This is a literal, like nicknameLettersText, and is not localized through resources.
 */
internal val nicknameText: @Composable () -> Unit = {
    Text("Nickname")
}
/**
 * moreVertMenuIcon draws the same glyph, but it is a separate instance, so changing one does not
 * change the other.
 */
internal val moreVertIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, null)
}
internal val addNewText: @Composable () -> Unit = {
    Text(stringResource(R.string.add_new))
}
internal val addIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, null)
}
internal val connectRecentsText: @Composable () -> Unit = {
    Text(stringResource(R.string.connect_recents))
}
internal val cloudDoneIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CloudDone, null)
}
internal val disconnectAllText: @Composable () -> Unit = {
    Text(stringResource(R.string.disconnect_all))
}
internal val cloudOffIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CloudOff, null)
}
internal val exitAppText: @Composable () -> Unit = {
    Text(stringResource(R.string.exit_app))
}
internal val exitToAppIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ExitToApp, null)
}
internal val moreVertMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, null)
}
/**
 * This is a literal, while connectRecentsText reads R.string.connect_recents. The two can show
 * different wording for the same action.
 */
internal val connectRecentsLabel: @Composable () -> Unit = {
    Text("Connect Recents")
}
internal val historyIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.History, null)
}
internal val connectFavoritesLabel: @Composable () -> Unit = {
    Text("Connect Favorites")
}
internal val starIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Star, null)
}
/**
 * This reads the same resource as searchUserText and searchUserTextList, so all three always show
 * identical text.
 */
internal val searchUserTextSection: @Composable () -> Unit = {
    Text(stringResource(R.string.search_user))
}
internal val searchSectionIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, null)
}
internal val languageIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Language, null)
}
internal val personAddIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.PersonAdd, null)
}
/**
 * openRecentsLabel and openFavoritesLabel are literals, so they stay the same in every locale.
 */
internal val openRecentsLabel: @Composable () -> Unit = {
    Text("Open Recents")
}
internal val historySectionIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.History, null)
}
internal val openFavoritesLabel: @Composable () -> Unit = {
    Text("Open Favorites")
}
internal val starSectionIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Star, null)
}
internal val friendListText: @Composable () -> Unit = {
    Text(stringResource(R.string.friend_list))
}
internal val searchUserTextList: @Composable () -> Unit = {
    Text(stringResource(R.string.search_user))
}
internal val searchListIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, null)
}
/**
 * Draws nothing. It fills a slot that needs a composable without adding any content.
 */
internal val emptyComposable: @Composable () -> Unit = {}
