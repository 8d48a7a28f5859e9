/*
 * Provides three Compose dialogs for moderating an IRC user: ignore, silence and ban. Each dialog
 * takes its hostmask from the argument first, then from the user record streamed by
 * ChatsViewModel.getUser. While the host is still unknown and the nickname holds no '*' or '?',
 * the dialog asks the view model for a whois lookup. The ignore and silence dialogs do this only
 * once their hostmask box is ticked; the ban dialog does it as soon as it opens. Ignore and
 * silence pass the edited target, a UserStatus and the host part or null to their callback, and
 * then dismiss. The ban dialog sends one or two masks to onBanToggle and calls onKick only when a
 * reason is given.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.data.local.entities.UserStatus

/**
 * Lets the user ignore a nick or pattern either DEFINITIVE or TEMPORAL. onIgnore gets the text
 * field's value, the chosen status and, if the box is ticked and the host is known, only the host
 * part of the hostmask.
 */
@Composable
fun IgnoreDialog(
    nickname: String,
    serverId: Long,
    viewModel: ChatsViewModel,
    hostmask: String?,
    lang: String,
    onIgnore: (String, UserStatus, String?) -> Unit,
    onDismiss: () -> Unit
) {
    // collectAsState starts at null, so on the first frame the host counts as unknown even if it
    // is stored. The dialog recomposes when the flow emits the user.
    val user by viewModel.getUser(serverId, nickname).collectAsState(initial = null)
    // An explicit hostmask argument wins over the stored one. For example, "~u@cloak" from either
    // source gives the effective mask "~u@cloak".
    val effectiveHostmask = hostmask ?: user?.hostmask
    val baseContext = LocalContext.current
    // Keyed only on lang, so the localized context is rebuilt when the language changes and reused
    // on other recompositions.
    val context = remember(lang) { Localizer.getLocalizedContext(baseContext, lang) }
    // Seeded once from nickname. Because remember has no key, a new nickname argument does not
    // reset what the user typed.
    var targetNick by remember { mutableStateOf(nickname) }
    var ignoreHostmask by remember { mutableStateOf(false) }

    // Keyed on the box and the host, so the effect runs again when the box is ticked and again
    // once the host arrives. At that point the null check stops further lookups. The lookup always
    // uses the original nickname, not the edited targetNick, and is skipped for wildcard patterns,
    // which are not single nicks.
    LaunchedEffect(ignoreHostmask, effectiveHostmask) {
        if (ignoreHostmask && effectiveHostmask == null && !nickname.contains("*") && !nickname.contains("?")) {
            viewModel.quietWhoisUser(serverId, nickname)
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Localizer.getString(context, R.string.ignore, lang)) },
        text = {
            Column {
                Text(Localizer.getString(context, R.string.ignore_confirm, lang))
                // Only targetNick changes here. Any hostmask shown and sent still belongs to the
                // original nickname.
                OutlinedTextField(
                    value = targetNick,
                    onValueChange = { targetNick = it },
                    label = { Text("Nick o Patrón") },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                )
                
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // With a wildcard nickname and no known host, the box stays disabled because
                    // no lookup could fill it.
                    Checkbox(
                        checked = ignoreHostmask,
                        onCheckedChange = { ignoreHostmask = it },
                        // Ticking it starts the lookup, so it is enabled while the host is unknown too.
                        enabled = effectiveHostmask != null || (!nickname.contains("*") && !nickname.contains("?"))
                    )
                    Column {
                        Text("Ignorar IP Virtual (Hostmask)")
                        // Shows only the text after '@', for example "~u@cloak" shows "cloak". If
                        // there is no '@', substringAfter returns the whole string.
                        if (effectiveHostmask == null) {
                            Text("Buscando IP virtual...", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                        } else {
                            Text(effectiveHostmask.substringAfter("@"), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Column {
                // The mask is computed at click time. A ticked box whose host never arrived yields
                // null, so the ignore then covers the nick or pattern only.
                Button(
                    onClick = {
                        val mask = if (ignoreHostmask && effectiveHostmask != null) effectiveHostmask.substringAfter("@") else null
                        onIgnore(targetNick, UserStatus.DEFINITIVE, mask)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(Localizer.getString(context, R.string.ignore_definitive, lang))
                }
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = {
                        val mask = if (ignoreHostmask && effectiveHostmask != null) effectiveHostmask.substringAfter("@") else null
                        onIgnore(targetNick, UserStatus.TEMPORAL, mask)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(Localizer.getString(context, R.string.ignore_temporal, lang))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(Localizer.getString(context, R.string.cancel, lang))
            }
        }
    )
}

/**
 * Mirrors IgnoreDialog with its own silenceHostmask flag and onSilence callback. It reuses the
 * ignore_confirm, ignore_definitive and ignore_temporal strings for its text and buttons.
 */
@Composable
fun SilenceDialog(
    nickname: String,
    serverId: Long,
    viewModel: ChatsViewModel,
    hostmask: String?,
    lang: String,
    onSilence: (String, UserStatus, String?) -> Unit,
    onDismiss: () -> Unit
) {
    val user by viewModel.getUser(serverId, nickname).collectAsState(initial = null)
    val effectiveHostmask = hostmask ?: user?.hostmask
    val baseContext = LocalContext.current
    val context = remember(lang) { Localizer.getLocalizedContext(baseContext, lang) }
    var targetNick by remember { mutableStateOf(nickname) }
    var silenceHostmask by remember { mutableStateOf(false) }

    // Same lookup rule as in IgnoreDialog: the lookup runs only when the box is ticked, the host
    // is unknown and the nickname has no '*' or '?'.
    LaunchedEffect(silenceHostmask, effectiveHostmask) {
        if (silenceHostmask && effectiveHostmask == null && !nickname.contains("*") && !nickname.contains("?")) {
            viewModel.quietWhoisUser(serverId, nickname)
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Localizer.getString(context, R.string.silence, lang)) },
        text = {
            Column {
                Text(Localizer.getString(context, R.string.ignore_confirm, lang))
                OutlinedTextField(
                    value = targetNick,
                    onValueChange = { targetNick = it },
                    label = { Text("Nick o Patrón") },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = silenceHostmask,
                        onCheckedChange = { silenceHostmask = it },
                        // Ticking it starts the lookup, so it is enabled while the host is unknown too.
                        enabled = effectiveHostmask != null || (!nickname.contains("*") && !nickname.contains("?"))
                    )
                    Column {
                        Text("Silenciar IP Virtual (Hostmask)")
                        if (effectiveHostmask == null) {
                            Text("Buscando IP virtual...", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                        } else {
                            Text(effectiveHostmask.substringAfter("@"), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Column {
                // A null mask means silence by nick or pattern alone. Both buttons differ only in
                // the UserStatus they pass.
                Button(
                    onClick = {
                        val mask = if (silenceHostmask && effectiveHostmask != null) effectiveHostmask.substringAfter("@") else null
                        onSilence(targetNick, UserStatus.DEFINITIVE, mask)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(Localizer.getString(context, R.string.ignore_definitive, lang))
                }
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = {
                        val mask = if (silenceHostmask && effectiveHostmask != null) effectiveHostmask.substringAfter("@") else null
                        onSilence(targetNick, UserStatus.TEMPORAL, mask)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(Localizer.getString(context, R.string.ignore_temporal, lang))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(Localizer.getString(context, R.string.cancel, lang))
            }
        }
    )
}

/**
 * Bans a user by an editable mask and optionally kicks them. The language, the suggested reasons
 * and the ban duration all come from settings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BanDialog(
    nickname: String,
    serverId: Long,
    viewModel: ChatsViewModel,
    hostmask: String?,
    settings: SettingsEntity,
    onBanToggle: (String, Boolean) -> Unit,
    onKick: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val lang = settings.language
    // Reasons are stored one per line, and blank lines are dropped. For example, "spam\n\nflood"
    // gives two chips, and an empty setting gives none.
    val defaultReasons = settings.moderationReasons.split("\n").filter { it.isNotBlank() }
    var reason by remember { mutableStateOf("") }
    val baseContext = LocalContext.current
    val context = remember(lang) { Localizer.getLocalizedContext(baseContext, lang) }

    val userState by viewModel.getUser(serverId, nickname).collectAsState(initial = null)
    val effectiveHostmask = hostmask ?: userState?.hostmask

    // Unlike the box-driven lookups, this runs on open without any user action and calls whoisUser
    // rather than quietWhoisUser.
    LaunchedEffect(nickname, effectiveHostmask) {
        if (effectiveHostmask == null && !nickname.contains("*") && !nickname.contains("?")) {
            viewModel.whoisUser(serverId, nickname)
        }
    }

    // Evaluated only on first composition. With host "~u@cloak" it starts as "*!*@cloak". With the
    // host unknown and nick "bob" it starts as "bob!*@*".
    var banMask by remember { mutableStateOf(if (effectiveHostmask != null) "*!*@${effectiveHostmask.substringAfter("@")}" else "$nickname!*@*") }
    var banIpOnly by remember { mutableStateOf(false) }

    LaunchedEffect(banIpOnly, effectiveHostmask) {
        if (banIpOnly && effectiveHostmask == null && !nickname.contains("*") && !nickname.contains("?")) {
            viewModel.quietWhoisUser(serverId, nickname)
        }
    }

    // Once the host arrives, the default nick mask or an emptied field is replaced by the host
    // mask. A mask the user has typed is left alone.
    LaunchedEffect(effectiveHostmask) {
        if (effectiveHostmask != null && (banMask == "$nickname!*@*" || banMask.isEmpty())) {
            banMask = "*!*@${effectiveHostmask.substringAfter("@")}"
        }
    }

    // On confirm, with reason "spam" and defaultBanDuration 30, the kick reason becomes "spam (30
    // min)". With duration 0 it stays "spam".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Localizer.getString(context, R.string.ban_user, lang)) },
        text = {
            Column {
                Text(Localizer.getString(context, R.string.ban_reason) + ":")
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(Localizer.getString(context, R.string.select_reason)) }
                )
                Spacer(Modifier.height(8.dp))
                // Tapping a chip replaces the whole reason text rather than appending to it.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    defaultReasons.forEach { r ->
                        SuggestionChip(onClick = { reason = r }, label = { Text(r) })
                    }
                }

                Spacer(Modifier.height(16.dp))
                Text("Máscara de Baneo / Patrón:")
                OutlinedTextField(
                    value = banMask,
                    onValueChange = { banMask = it },
                    label = { Text("M!H o *!*@H") },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                )
                
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // When the host is known, both ticking and unticking set the field to
                    // "*!*@host", so unticking does not restore a mask the user typed. The box is
                    // disabled until the host is known.
                    Checkbox(
                        checked = banIpOnly,
                        onCheckedChange = { banIpOnly = it; if(it && effectiveHostmask != null) banMask = "*!*@${effectiveHostmask.substringAfter("@")}" else banMask = if (effectiveHostmask != null) "*!*@${effectiveHostmask.substringAfter("@")}" else "$nickname!*@*" },
                        enabled = effectiveHostmask != null
                    )
                    Column {
                        Text("Forzar Baneo por IP Virtual (Hostmask)")
                        if (effectiveHostmask == null) {
                            Text("Buscando IP virtual...", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // Manejo de baneo si está activo el modo IP-only
                    if (banIpOnly && effectiveHostmask != null) {
                        // In this mode the mask field is ignored, and two separate bans are sent:
                        // one for the nick and one for the host.
                        val host = effectiveHostmask.substringAfter("@")
                        // Banear por nick y por hostmask
                        onBanToggle("$nickname!*@*", true)
                        onBanToggle("*!*@$host", true)
                    } else {
                        // Otherwise the field's current text is sent exactly as typed, as a single
                        // ban.
                        onBanToggle(banMask, true)
                    }
                    
                    val timeMin = settings.defaultBanDuration
                    // The time suffix only decorates a reason: no reason means no kick, whatever the duration.
                    val finalReason = if (timeMin > 0 && reason.isNotBlank()) "${reason} (${timeMin} min)" else reason
                    if (finalReason.isNotBlank()) onKick(finalReason)
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) {
                // The confirm button always bans before any kick, and the dialog closes in both
                // cases.
                Text(Localizer.getString(context, R.string.ban_user))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(Localizer.getString(context, R.string.cancel)) }
        }
    )
}
