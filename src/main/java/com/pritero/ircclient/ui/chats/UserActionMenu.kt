/*
 * Renders the body of a per-user dropdown menu in an IRC chat: a bold nickname header, then groups
 * of items chosen by which optional callbacks are non-null and by whether the local user is a
 * channel operator. Most items run their callback and then onDismiss. The ignore, silence and
 * Whois/Whowas items instead set a remembered flag that composes a dialog, and closing that dialog
 * clears the flag and calls onDismiss. A non-null onOwnAction switches to own-user mode, which
 * hides the social, ignore and silence groups and adds NICK, AWAY/BACK and ME commands. Labels
 * resolve through a context localized to settings.language.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.data.local.entities.UserStatus

/**
 * ignoreStatus and silenceStatus are compared only against UserStatus.NONE, so any other value,
 * including null, is treated as active and shows the matching "remove" entry.
 */
@Composable
fun UserActionMenu(
    nickname: String,
    serverId: Long,
    channel: String,
    isFriend: Boolean,
    isOp: Boolean,
    isVoice: Boolean = false,
    amIOp: Boolean,
    isAway: Boolean,
    hostmask: String?,
    banList: Set<String>,
    settings: SettingsEntity,
    viewModel: ChatsViewModel,
    ignoreStatus: UserStatus? = UserStatus.NONE,
    silenceStatus: UserStatus? = UserStatus.NONE,
    onDismiss: () -> Unit,
    onNavigateToChat: (Long, String) -> Unit,
    onCopyNick: () -> Unit,
    onCopyText: (() -> Unit)? = null,
    onWhois: () -> Unit,
    onWhowas: (() -> Unit)? = null,
    onSendArt: () -> Unit,
    onFriendToggle: () -> Unit,
    onIgnore: (String, UserStatus, String?) -> Unit,
    onSilence: (String, UserStatus, String?) -> Unit,
    onSetOp: (Boolean) -> Unit,
    onSetVoice: (Boolean) -> Unit = {},
    onBanToggle: (String, Boolean) -> Unit,
    onKick: (String) -> Unit,
    onSendNotice: (() -> Unit)? = null,
    onIgnorePhrase: (() -> Unit)? = null,
    onOwnAction: ((String) -> Unit)? = null,
    forceShowIgnore: Boolean = false,
    forceShowBan: Boolean = false
) {
    // The flag takes forceShowIgnore only on first composition, because remember has no key, so
    // later changes to that parameter do not reopen the dialog.
    var showIgnoreDialog by remember { mutableStateOf(forceShowIgnore) }
    var showSilenceDialog by remember { mutableStateOf(false) }
    // No menu item sets this flag, so the ban dialog appears only when forceShowBan was true at
    // first composition.
    var showBanDialog by remember { mutableStateOf(forceShowBan) }
    var showForensicsDialog by remember { mutableStateOf(false) }

    val lang = settings.language
    val baseContext = LocalContext.current
    // The localized context is rebuilt only when the language changes, and every recomposition in
    // between reuses the cached one.
    val ctx = remember(lang) { Localizer.getLocalizedContext(baseContext, lang) }

    // The dialogs are composed ahead of the items. Each dismiss lambda clears its own flag before
    // calling onDismiss, which also closes the surrounding menu.
    if (showIgnoreDialog) {
        IgnoreDialog(
            nickname = nickname,
            serverId = serverId,
            viewModel = viewModel,
            hostmask = hostmask,
            lang = lang,
            onIgnore = onIgnore,
            onDismiss = {
                showIgnoreDialog = false
                onDismiss()
            }
        )
    }

    if (showSilenceDialog) {
        SilenceDialog(
            nickname = nickname,
            serverId = serverId,
            viewModel = viewModel,
            hostmask = hostmask,
            lang = lang,
            onSilence = onSilence,
            onDismiss = {
                showSilenceDialog = false
                onDismiss()
            }
        )
    }

    if (showBanDialog) {
        BanDialog(
            nickname = nickname,
            serverId = serverId,
            viewModel = viewModel,
            hostmask = hostmask,
            settings = settings,
            onBanToggle = onBanToggle,
            onKick = onKick,
            onDismiss = {
                showBanDialog = false
                onDismiss()
            }
        )
    }

    if (showForensicsDialog) {
        ForensicsDialog(
            nickname = nickname,
            serverId = serverId,
            viewModel = viewModel,
            onDismiss = {
                showForensicsDialog = false
                onDismiss()
            }
        )
    }

    Text(
        text = nickname,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
    HorizontalDivider()

    // Copy text appears in both modes, but only when the caller passes onCopyText.
    if (onCopyText != null) {
        DropdownMenuItem(text = { Text(Localizer.getString(ctx, R.string.copy_text, lang)) }, onClick = { onCopyText(); onDismiss() })
    }

    // Without onOwnAction the menu targets another user, so copy-nick, private chat and the
    // optional notice entry are offered.
    if (onOwnAction == null) {
        DropdownMenuItem(text = { Text(Localizer.getString(ctx, R.string.copy_nick, lang)) }, onClick = { onCopyNick(); onDismiss() })
        DropdownMenuItem(
            text = { Text(Localizer.getString(ctx, R.string.private_chat, lang)) },
            onClick = { onNavigateToChat(serverId, nickname); onDismiss() },
            leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
        if (onSendNotice != null) {
            DropdownMenuItem(text = { Text(Localizer.getString(ctx, R.string.send_notice, lang)) }, onClick = { onSendNotice(); onDismiss() })
        }
    }

    // This item is shown in both modes and does not call onDismiss itself; the menu closes only
    // when the forensics dialog is dismissed.
    DropdownMenuItem(
        text = { Text("Whois / Whowas") },
        onClick = { showForensicsDialog = true },
        leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
    )
    
    if (onOwnAction == null) {
        HorizontalDivider()
        // The label joins two localized strings with a space, for example remove + " " + friends,
        // and switches on isFriend.
        DropdownMenuItem(
            text = { Text(if (isFriend) Localizer.getString(ctx, R.string.remove, lang) + " " + Localizer.getString(ctx, R.string.friends, lang) else Localizer.getString(ctx, R.string.add_new, lang) + " " + Localizer.getString(ctx, R.string.friends, lang)) },
            onClick = { onFriendToggle(); onDismiss() },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) }
        )
        DropdownMenuItem(
            text = { Text(Localizer.getString(ctx, R.string.send_art, lang) + " (PV)") },
            onClick = { onSendArt(); onDismiss() },
            leadingIcon = { Icon(Icons.Default.Create, contentDescription = null) }
        )
    }

    if (onOwnAction == null) {
        HorizontalDivider()
        // Removal bypasses the dialog and calls onIgnore with UserStatus.NONE and a null mask.
        if (ignoreStatus != UserStatus.NONE) {
            DropdownMenuItem(
                text = { Text(Localizer.getString(ctx, R.string.remove, lang) + " " + Localizer.getString(ctx, R.string.ignored, lang)) },
                onClick = { onIgnore(nickname, UserStatus.NONE, null); onDismiss() }
            )
        } else {
            // Adding an ignore opens IgnoreDialog with the hostmask. The menu is not dismissed
            // here, so it stays open until the dialog closes.
            DropdownMenuItem(text = { Text(Localizer.getString(ctx, R.string.ignore, lang)) }, onClick = { showIgnoreDialog = true })
        }

        // Unsilence mirrors un-ignore: it sends NONE with a null mask directly, while silencing
        // goes through SilenceDialog.
        if (silenceStatus != UserStatus.NONE) {
            DropdownMenuItem(text = { Text(Localizer.getString(ctx, R.string.unsilence, lang)) }, onClick = { onSilence(nickname, UserStatus.NONE, null); onDismiss() })
        } else {
            DropdownMenuItem(text = { Text(Localizer.getString(ctx, R.string.silence, lang)) }, onClick = { showSilenceDialog = true })
        }
    }

    // The op group appears for channel operators and always in own-user mode. Each toggle passes
    // the negation of the current flag, so isOp == true sends onSetOp(false).
    if (amIOp || onOwnAction != null) {
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text(if (isOp) Localizer.getString(ctx, R.string.deop_user, lang) else Localizer.getString(ctx, R.string.op_user, lang)) },
            onClick = { onSetOp(!isOp); onDismiss() }
        )
        DropdownMenuItem(
            text = { Text(if (isVoice) "Quitar Voice" else "Dar Voice") },
            onClick = { onSetVoice(!isVoice); onDismiss() }
        )
        
        // Ban and kick entries appear only when the local user is an operator and the target is
        // someone else.
        if (amIOp && onOwnAction == null) {
            // Host-based and nick-based ban masks for this user
            val hostBan = hostmask?.substringAfter("@")?.let { "*!*@$it" }
            // For nickname "bob" this builds "bob!*@*". Both masks are matched by exact string
            // equality against banList.
            val nickBan = "$nickname!*@*"
            val isBannedByHost = hostBan != null && banList.contains(hostBan)
            val isBannedByNick = banList.contains(nickBan)

            // Unban is offered only when at least one exact mask is already listed. A click lifts
            // every matching mask, so onBanToggle can run twice.
            if (isBannedByHost || isBannedByNick) {
                DropdownMenuItem(
                    text = { Text(Localizer.getString(ctx, R.string.unban_user, lang) ?: "Unban $nickname") },
                    onClick = {
                        if (isBannedByHost) onBanToggle(hostBan!!, false)
                        if (isBannedByNick) onBanToggle(nickBan, false)
                        onDismiss()
                    }
                )
            }

            // Kick always sends the same fixed reason string and then closes the menu.
            DropdownMenuItem(
                text = { Text(text = Localizer.getString(ctx, R.string.kick_user, lang), color = MaterialTheme.colorScheme.error) },
                onClick = { onKick("Kicked by operator"); onDismiss() }
            )
        }
    }

    // Own-user commands are passed to onOwnAction as raw text. "/NICK " and "/ME " carry a
    // trailing space, leaving room for an argument after the command.
    if (onOwnAction != null) {
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text(Localizer.getString(ctx, R.string.nickname, lang)) },
            onClick = { onOwnAction("/NICK "); onDismiss() }
        )
        // isAway selects both the label and the command: away sends "/BACK", otherwise "/AWAY".
        DropdownMenuItem(
            text = { Text(if (isAway) Localizer.getString(ctx, R.string.default_back, lang) else Localizer.getString(ctx, R.string.default_away)) },
            onClick = { onOwnAction(if (isAway) "/BACK" else "/AWAY"); onDismiss() }
        )
        DropdownMenuItem(
            text = { Text("/ME") },
            onClick = { onOwnAction("/ME "); onDismiss() }
        )
    }
}
