/*
 * Shows an alert dialog that profiles one nickname on one server. It reads the stored user, sends
 * a WHOIS when the dialog opens, and collects four groups of possibly related users from
 * view-model flows: same host, same domain, same realName and similar nick prefix. A remembered
 * ForensicReport merges those groups into summary counts and an expandable detailed list. Ban,
 * ignore and silence chips, channel presence and the latest WHOIS answer also come from view-model
 * state, and two buttons open web pages through LinkHandler. MatchSummaryItem and StatusChip are
 * the small drawing helpers the dialog uses.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.LinkHandler
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.data.local.entities.UserStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Every value below is Compose state collected from a flow, so each emission recomposes the
 * dialog. Until the user flow emits, userEntity is null. In that state the host-based lookups fall
 * back to flows of empty lists, and the info card shows its fallback texts.
 */
@Composable
fun ForensicsDialog(
    nickname: String,
    serverId: Long,
    viewModel: ChatsViewModel,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val userFlow = viewModel.getUser(serverId, nickname)
    // Because the initial value is null, every read of userEntity below is null-safe.
    val userEntity by userFlow.collectAsState(initial = null)
    val settings by viewModel.settingsState.collectAsState()
    val language = settings.language
    
    // The localized context is rebuilt only when the language setting changes. All Localizer
    // lookups below use it, so the dialog's strings follow settings.language.
    val localizedContext = remember(settings.language) {
        Localizer.getLocalizedContext(context, settings.language)
    }
    
    var showDetails by remember { mutableStateOf(false) }
    
    // Solicitar info fresca al entrar
    LaunchedEffect(nickname) {
        // The effect is keyed on nickname, so the WHOIS request goes out once when the dialog
        // opens. It is sent again only if the nickname changes, not on each recomposition.
        viewModel.whoisUser(serverId, nickname)
    }
    
    // Buscador de deltas
    val previousHostmask = userEntity?.previousHostmask
    // The clone query is rebuilt only when the hostmask changes. With no user or no hostmask, it
    // falls back to a flow of an empty list, so the exact-host count starts at 0.
    val clonesFlow = remember(userEntity?.hostmask) {
        userEntity?.hostmask?.let { viewModel.findClonesByHost(serverId, it) } ?: flowOf(emptyList())
    }
    // The list starts empty and fills in when the query emits. The target user may appear in it,
    // which is why the report filters it out.
    val clones by clonesFlow.collectAsState(initial = emptyList())

    // Deteccion por Dominio/ISP
    val relatedFlow = remember(userEntity?.hostmask) {
        // This follows the same pattern as the clone query. Both are keyed on the hostmask and
        // passed the full hostmask string.
        userEntity?.hostmask?.let { viewModel.findRelatedByDomain(serverId, it) } ?: flowOf(emptyList())
    }
    val related by relatedFlow.collectAsState(initial = emptyList())

    // Obtener realName y buscar clones por valor
    val realName = userEntity?.realName ?: ""
    // The realName search runs only for a non-blank name that contains neither of two fixed
    // phrases, with the check ignoring case. For example, an empty realName, or one containing
    // either phrase in any case, yields an empty flow and a realName count of 0.
    val realNameFlow = remember(realName) {
        if (realName.isNotBlank() && !realName.contains("IRC Client User", ignoreCase = true) && !realName.contains("FenixIRC", ignoreCase = true)) {
            viewModel.findClonesByRealName(serverId, realName)
        } else {
            flowOf(emptyList())
        }
    }
    val realNameClones by realNameFlow.collectAsState(initial = emptyList())

    // Verificar baneos buscando el nick o el host
    val bans by viewModel.getBanList(serverId, "Status").collectAsState(initial = emptySet())

    val allUsers by viewModel.allChatUsers.collectAsState()
    // A user counts as similar when it is on the same server, has a different nick, and either
    // nick starts with the first four characters of the other, ignoring case. Example: "Carlos"
    // takes "Carl", so "carla_" matches. With a short nick like "Al", the other nick "A" matches,
    // because "Al" starts with "A".
    val similar = remember(allUsers, nickname) {
        allUsers.filter {
            it.nickname != nickname && it.serverId == serverId && (
                it.nickname.startsWith(nickname.take(4), ignoreCase = true) || 
                nickname.startsWith(it.nickname.take(4), ignoreCase = true)
            )
        }
    }

    // distinctBy keeps the first occurrence in the order clones, related, realName, similar, and
    // the target nick is removed afterwards. Each count is taken from its own source list, so one
    // user can be counted in several categories. Example: clones [self, A], related [A, B],
    // realName [B] and similar [C] give allRelated [A, B, C]. The counts are exact 1 and realName
    // 1, domain 1 (B, because A is already a clone) and similar 1, so the counts total 4 for 3
    // users.
    val report = remember(clones, related, realNameClones, similar) {
        // Combinamos todo, priorizando coincidencias exactas sobre dominio
        val combined = (clones + related + realNameClones + similar).distinctBy { it.nickname }
        val allRelated = combined.filter { it.nickname != nickname }
        
        ForensicReport(
            allRelated = allRelated,
            exactHostCount = clones.count { it.nickname != nickname },
            realNameCount = realNameClones.count { it.nickname != nickname },
            domainMatchCount = related.count { it.nickname != nickname && !clones.any { c -> c.nickname == it.nickname } },
            similarNickCount = similar.count { s -> !clones.any { it.nickname == s.nickname } && !realNameClones.any { it.nickname == s.nickname } }
        )
    }

    // The only button is Close. Tapping outside the dialog or pressing back also calls onDismiss
    // through onDismissRequest.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(Localizer.getString(localizedContext, R.string.close)) }
        },
        title = { Text("${Localizer.getString(localizedContext, R.string.forensic_analysis, language)}: $nickname") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 600.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Info basica
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) {
                    Column(modifier = Modifier.padding(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The avatar and the spacer after it are drawn only when an avatar URL
                            // is set. Otherwise the text column starts at the card edge.
                            if (userEntity?.avatarUrl != null) {
                                AsyncImage(
                                    model = userEntity?.avatarUrl,
                                    contentDescription = "Avatar",
                                    modifier = Modifier
                                        .size(40.dp)
                                        .clip(MaterialTheme.shapes.small),
                                    contentScale = ContentScale.Crop
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                            }
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("Nick: $nickname", fontWeight = FontWeight.Bold)
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // The registered chip appears only when the stored flag is
                                    // true. A null user shows no chip.
                                    if (userEntity?.isRegistered == true) {
                                        StatusChip(Localizer.getString(localizedContext, R.string.nick_registered, language), true, Color(0xFF2E7D32))
                                    }
                                }
                                Text("Hostmask: ${userEntity?.hostmask ?: "Desconocido"}", fontSize = 12.sp)
                            }
                        }
                        // The warning is shown only when a previous hostmask is stored and differs
                        // from the current one. When no user is loaded, previousHostmask is null,
                        // so nothing is shown.
                        if (previousHostmask != null && previousHostmask != userEntity?.hostmask) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.Red)
                                Text(
                                    Localizer.getString(localizedContext, R.string.hostmask_changed, language),
                                    color = Color.Red, fontSize = 11.sp, fontWeight = FontWeight.Bold
                                )
                            }
                            Text(
                                "Antiguo: ${userEntity?.previousHostmask}",
                                color = MaterialTheme.colorScheme.outline, fontSize = 10.sp
                            )
                        }
                        Text("RealName: ${userEntity?.realName ?: "No disponible"}", fontSize = 12.sp)
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // --- HERRAMIENTAS DE ADMINISTRACION ---
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons only send requests through the view model. Only the WHOIS
                    // answer is read back in this dialog, through globalWhoisResult.
                    Button(
                        onClick = { viewModel.whoisUser(serverId, nickname) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) { Text("Whois") }
                    
                    Button(
                        onClick = { viewModel.whowasUser(serverId, nickname) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) { Text("Whowas") }
                }

                // Respuesta del servidor al WHOIS de este nick
                val whoisResult by viewModel.globalWhoisResult.collectAsState()
                // globalWhoisResult is a single shared value, so it is shown only when its
                // nickname equals this dialog's nickname. The comparison is case-sensitive. An
                // answer for any other nick is not drawn here.
                if (whoisResult != null && whoisResult!!.nickname == nickname) {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.3f))
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            Text(
                                "${Localizer.getString(localizedContext, R.string.server_response, language)}:",
                                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall
                            )
                            Text("Ident: ${whoisResult!!.username}@${whoisResult!!.host}", fontSize = 11.sp)
                            Text("${Localizer.getString(localizedContext, R.string.nav_servers, language)}: ${whoisResult!!.server}", fontSize = 11.sp)
                            // The channels line is drawn only for a non-empty list. The away line
                            // below is drawn only when away is non-null.
                            if (whoisResult!!.channels.isNotEmpty()) {
                                Text("${Localizer.getString(localizedContext, R.string.nav_rooms, language)}: ${whoisResult!!.channels.joinToString(", ")}", fontSize = 11.sp)
                            }
                            if (whoisResult!!.away != null) {
                                Text("Away: ${whoisResult!!.away}", color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Estado de baneos/ignorados (Locales)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // Ignore and silence chips compare against UserStatus.NONE. Any other status
                    // value counts as active; no stored user counts as NONE.
                    StatusChip("Ignorado", (userEntity?.ignoreStatus ?: UserStatus.NONE) != UserStatus.NONE)
                    StatusChip("Silenciado", (userEntity?.silenceStatus ?: UserStatus.NONE) != UserStatus.NONE)
                    // The banned chip is active when any ban entry contains the nick, or the
                    // current hostmask, as a case-sensitive substring. Example: the entry
                    // "Bob!*@*" contains "Bob", so the chip is active. Without a hostmask, only
                    // the nick test applies.
                    StatusChip("Baneado", bans.any { it.contains(nickname) || userEntity?.hostmask?.let { host -> it.contains(host) } == true })
                }
                
                Spacer(modifier = Modifier.height(16.dp))

                // This is remembered by nickname alone, so channel presence is computed once when
                // the dialog opens and stays fixed while it is shown. Only the second element of
                // each pair is listed.
                val inRooms = remember(nickname) { viewModel.findUserInChannels(nickname) }
                if (inRooms.isNotEmpty()) {
                    Text("${Localizer.getString(localizedContext, R.string.presence_in_rooms, language)}:", style = MaterialTheme.typography.labelLarge)
                    Text(inRooms.joinToString(", ") { it.second }, color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // --- REPORTE DE COINCIDENCIAS DESPLEGABLE ---
                Text("${Localizer.getString(localizedContext, R.string.match_summary, language)}:", style = MaterialTheme.typography.labelLarge)
                
                Card(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        // MatchSummaryItem draws nothing for a count of 0, so categories with no
                        // matches leave no row in the summary.
                        MatchSummaryItem(
                            label = Localizer.getString(localizedContext, R.string.exact_host_clones, language),
                            count = report.exactHostCount,
                            color = Color.Red
                        )
                        MatchSummaryItem(
                            label = "Mismo RealName",
                            count = report.realNameCount,
                            color = MaterialTheme.colorScheme.secondary
                        )
                        MatchSummaryItem(
                            label = Localizer.getString(localizedContext, R.string.similar_nicks, language),
                            count = report.similarNickCount,
                            color = MaterialTheme.colorScheme.tertiary
                        )
                        MatchSummaryItem(
                            label = Localizer.getString(localizedContext, R.string.same_domain_isp, language),
                            count = report.domainMatchCount,
                            color = MaterialTheme.colorScheme.outline
                        )

                        Spacer(modifier = Modifier.height(8.dp))
                        // showDetails is local remembered state, so the detailed list starts
                        // collapsed each time the dialog enters composition.
                        Button(
                            onClick = { showDetails = !showDetails },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer,
                                contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                            )
                        ) {
                            Icon(if (showDetails) Icons.Default.VisibilityOff else Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                if (showDetails) Localizer.getString(localizedContext, R.string.hide_detailed_report) else Localizer.getString(localizedContext, R.string.view_detailed_report, language),
                                fontSize = 12.sp
                            )
                        }
                    }
                }

                if (showDetails) {
                    // With no related users, the expanded area shows the no-logs text instead of a
                    // list.
                    if (report.allRelated.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("${Localizer.getString(localizedContext, R.string.view_detailed_report)}:", style = MaterialTheme.typography.labelLarge)
                        // The reasons for each user are checked in the order host, realName,
                        // similar nick. A user matching none of these can only have come from the
                        // domain list, so "Dominio/ISP" is added only as the fallback. lastVisited
                        // is read as epoch milliseconds by java.util.Date and formatted in the
                        // default time zone as day/month and 24-hour time.
                        report.allRelated.forEach { user ->
                            ListItem(
                                headlineContent = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(user.nickname, fontSize = 13.sp)
                                        // A registered user gets a small verified icon after the
                                        // nick.
                                        if (user.isRegistered) {
                                            Spacer(modifier = Modifier.width(4.dp))
                                            Icon(Icons.Default.VerifiedUser, contentDescription = null, modifier = Modifier.size(10.dp), tint = Color(0xFF2E7D32))
                                        }
                                    }
                                },
                                supportingContent = { 
                                    val lastSeenStr = SimpleDateFormat("dd/MM HH:mm", Locale.US)
                                        .format(Date(user.lastVisited))
                                    
                                    val matchReasons = mutableListOf<String>()
                                    if (clones.any { it.nickname == user.nickname }) matchReasons.add("Host")
                                    if (realNameClones.any { it.nickname == user.nickname }) matchReasons.add("RealName")
                                    if (similar.any { it.nickname == user.nickname }) matchReasons.add("Similitud Nick")
                                    if (matchReasons.isEmpty()) matchReasons.add("Dominio/ISP")
                                    
                                    Text(
                                        "${Localizer.getString(localizedContext, R.string.reason)}: ${matchReasons.joinToString(" + ")} | ${Localizer.getString(localizedContext, R.string.seen)}: $lastSeenStr", 
                                        fontSize = 10.sp
                                    ) 
                                },
                                leadingContent = {
                                    Icon(Icons.Default.Person, contentDescription = null)
                                },
                                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                            )
                        }
                    } else {
                        Text(Localizer.getString(localizedContext, R.string.no_logs_found), 
                            modifier = Modifier.padding(8.dp), fontSize = 11.sp)
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
                Text("${Localizer.getString(localizedContext, R.string.help_tutorials)}:", style = MaterialTheme.typography.labelLarge)
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp), 
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The search text is the hostmask, or the nickname when there is no hostmask,
                    // appended to a web search URL. LinkHandler receives the settings along with
                    // the link.
                    Button(
                        onClick = {
                            val host = userEntity?.hostmask ?: nickname
                            LinkHandler.openLink(context, "https://www.google.com/search?q=IRC+host+info+$host", settings)
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) { 
                        Text(
                            Localizer.getString(localizedContext, R.string.investigate_host), 
                            fontSize = 10.sp
                        ) 
                    }
                    // Host del servidor actual, para elegir la pagina de estadisticas
                    val serverHost by remember(serverId) {
                        // The host is the one from the server whose id matches, or "" when none
                        // matches. Remembering by serverId keeps the mapped flow from being
                        // rebuilt on each recomposition.
                        viewModel.allServers.map { servers -> servers.find { it.id == serverId }?.host ?: "" }
                    }.collectAsState(initial = "")
                    // When the server host contains one specific domain, the button opens a fixed
                    // statistics page. For every other host it opens a web search for IRC stats on
                    // that host.
                    Button(
                        onClick = {
                            val query = if (serverHost.contains("hardservers.net")) {
                                "https://estats.hardservers.net/chateamos/terrachat.html"
                            } else {
                                "https://www.google.com/search?q=IRC+stats+$serverHost"
                            }
                            LinkHandler.openLink(context, query, settings)
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) { 
                        Text(
                            Localizer.getString(localizedContext, R.string.web_stats), 
                            fontSize = 10.sp
                        ) 
                    }
                }

                // This text is drawn under the help buttons in the outline color, as the last item
                // in the scrolling column.
                Text(
                    Localizer.getString(localizedContext, R.string.forensic_philosophy), 
                    modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
            }
        }
    )
}

/**
 * Draws nothing when count is zero or negative. Otherwise it draws the label on the left and the
 * count in a badge on the right, tinted with color at 10% fill and 50% border.
 */
@Composable
fun MatchSummaryItem(label: String, count: Int, color: Color) {
    if (count > 0) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
            Surface(
                shape = MaterialTheme.shapes.extraSmall,
                color = color.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, color.copy(alpha = 0.5f))
            ) {
                Text(
                    "$count",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = color,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * An active chip uses activeColor at 20% for the fill and at full strength for the border and
 * text. An inactive chip is gray with a transparent border. The default active color is red.
 */
@Composable
fun StatusChip(label: String, active: Boolean, activeColor: Color = Color.Red) {
    Surface(
        shape = MaterialTheme.shapes.extraSmall,
        color = if (active) activeColor.copy(alpha = 0.2f) else Color.Gray.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, if (active) activeColor else Color.Transparent)
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = if (active) activeColor else Color.Gray,
            fontSize = 10.sp
        )
    }
}
