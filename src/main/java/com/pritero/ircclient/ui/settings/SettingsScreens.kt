/*
 * Renders the settings area as Compose screens backed by ChatsViewModel. The main screen shows
 * section links and general fields, and a section screen picks the ASCII art, bots, scripts or
 * radio panel by name. Every panel reads view-model flows through collectAsState and writes back
 * through view-model or addons calls, so lists redraw when those flows emit rather than from local
 * copies. Add and edit forms all go through FormDialog, which holds its field texts while it stays
 * composed and passes them, in label order, to a callback that destructures them. In the ASCII and
 * bots panels a single remembered string picks the open dialog, so only one shows at a time.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.AsciiArtEntity
import com.pritero.ircclient.data.local.entities.ScriptEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

/**
 * Keys are the names passed to onSection and matched in SettingsSectionScreen. mapOf keeps
 * insertion order, so the buttons appear in this order, and each key also forms the
 * "section_<key>" test tag.
 */
private val sectionTitles = mapOf(
    "ascii" to R.string.ascii_art, "bots" to R.string.bots, "scripts" to R.string.scripts, "radio" to R.string.radio,
    "logs" to R.string.view_logs, "users" to R.string.user_management,
)

/** The settings entry: links to the sections, then the general fields. */
@Composable
fun SettingsScreen(viewModel: ChatsViewModel, onSection: (String) -> Unit, onBack: () -> Unit) {
    val settings by viewModel.settingsState.collectAsState()
    // Keyed on the stored value, so the draft resets whenever the saved auto-response changes,
    // while typing only changes the draft until Save is pressed.
    var autoResponse by remember(settings.autoResponseForBlockedPv) { mutableStateOf(settings.autoResponseForBlockedPv) }
    var language by remember(settings.language) { mutableStateOf(settings.language) }
    SettingsScaffold(stringResource(R.string.nav_settings), onBack) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            sectionTitles.forEach { (name, title) ->
                TextButton({ onSection(name) }, Modifier.testTag("section_$name")) { Text(stringResource(title)) }
            }
            // Unlike the text fields, the switch saves at once: each flip writes a copy of the
            // current settings with only this flag changed.
            SecurityToggleItem(
                stringResource(R.string.only_friends_pv), stringResource(R.string.block_private_message_for_non_friends),
                settings.allowPrivateOnlyFromFriends, settings,
            ) { viewModel.updateSettings(settings.copy(allowPrivateOnlyFromFriends = it)) }
            // Edits only the local draft; nothing reaches the view model until the Save button
            // below.
            OutlinedTextField(autoResponse, { autoResponse = it }, Modifier.fillMaxWidth().padding(8.dp).testTag("auto_response"),
                label = { Text(stringResource(R.string.auto_response)) })
            Text(stringResource(R.string.media_provider), Modifier.padding(8.dp))
            Row {
                // Only these two names are offered. A chip shows as selected when the stored
                // provider equals its name, and tapping one saves immediately; a stored value
                // matching neither leaves both unselected.
                listOf("catbox", "litterbox").forEach { provider ->
                    FilterChip(settings.mediaProvider == provider, { viewModel.updateSettings(settings.copy(mediaProvider = provider)) },
                        { Text(provider) }, Modifier.padding(horizontal = 8.dp).testTag("provider_$provider"))
                }
            }
            OutlinedTextField(language, { language = it }, Modifier.fillMaxWidth().padding(8.dp).testTag("language"),
                label = { Text(stringResource(R.string.language)) }, singleLine = true)
            // Writes both drafts into one copy of the latest settings, so fields changed elsewhere
            // keep their stored values. Only the language is trimmed: " es " is saved as "es",
            // while the auto-response is saved exactly as typed.
            Button({ viewModel.updateSettings(settings.copy(autoResponseForBlockedPv = autoResponse, language = language.trim())) },
                Modifier.padding(8.dp).testTag("settings_save")) { Text(stringResource(R.string.save_changes)) }
        }
    }
}

/** ASCII art, bots, scripts or radio, by name. */
@Composable
fun SettingsSectionScreen(viewModel: ChatsViewModel, name: String, onBack: () -> Unit) {
    val settings by viewModel.settingsState.collectAsState()
    // A name missing from sectionTitles falls back to the general settings title. Only the four
    // names in the when below get a panel; any other name shows the title over an empty column.
    SettingsScaffold(stringResource(sectionTitles[name] ?: R.string.nav_settings), onBack) {
        Column(Modifier.padding(8.dp)) {
            when (name) {
                "ascii" -> AsciiSection(viewModel)
                "bots" -> BotsSection(viewModel)
                "scripts" -> ScriptsSection(viewModel)
                "radio" -> RadioSettings(settings, viewModel)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsScaffold(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The scaffold's inner padding is applied to the content so it starts below the top bar. The
    // back icon's content description "Back" is what the tests tap.
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding -> Column(Modifier.padding(padding)) { content() } }
}

/** Text fields in a dialog; the first one must not be blank to save. */
@Composable
internal fun FormDialog(
    title: @Composable () -> Unit,
    labels: List<@Composable () -> Unit>,
    onDismiss: () -> Unit,
    initial: List<String> = labels.map { "" },
    saveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.save)) },
    cancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) },
    onSave: (List<String>) -> Unit,
) {
    // remember has no key, so the list is copied from initial once, when the dialog enters
    // composition; a later change to initial is ignored until the dialog leaves and returns. Each
    // label indexes this list, so initial needs at least as many entries as labels.
    val values = remember { initial.toMutableStateList() }
    AlertDialog(
        onDismiss, title = title,
        text = {
            Column {
                // Fields get tags field_0, field_1 and so on in label order, the same order the
                // onSave callbacks destructure.
                labels.forEachIndexed { i, label ->
                    OutlinedTextField(values[i], { values[i] = it }, Modifier.testTag("field_$i"), label = label)
                }
            }
        },
        confirmButton = { TextButton({ if (values[0].isNotBlank()) { onSave(values.toList()); onDismiss() } }, Modifier.testTag("form_save"), content = saveLabel) },
        dismissButton = { TextButton(onDismiss, content = cancelLabel) },
    )
}

@Composable
private fun AsciiSection(viewModel: ChatsViewModel) {
    // Kept as a State rather than a delegated value because the State itself is handed to
    // AsciiItemContent for the gallery rows.
    val arts = viewModel.allAsciiArt.collectAsState()
    val gallery by viewModel.galleryAscii.collectAsState()
    // Empty means no dialog; "add", "gallery" and "codes" pick the one shown by the when at the
    // end.
    var dialog by remember { mutableStateOf("") }
    val close = { dialog = "" }
    val a = ComposableSingletonsAsciiSettings
    Row {
        Button({ dialog = "add" }, Modifier.testTag("ascii_add"), content = a.addNewButtonContent)
        // The fetch starts and the dialog opens in the same tap; the dialog lists whatever
        // galleryAscii holds and redraws when the fetch updates it.
        Button({ viewModel.fetchGalleryAscii(); dialog = "gallery" }, Modifier.padding(horizontal = 4.dp).testTag("ascii_gallery"), content = a.galleryButtonContent)
    }
    TextButton({ dialog = "codes" }, content = a.colorCodesButtonContent)
    LazyColumn {
        // Rows are positional, with no key. The share and delete tags embed the art name, so two
        // arts with the same name would share tags.
        items(arts.value) { art ->
            ListItem(
                headlineContent = { Text(art.name) }, supportingContent = { Text(art.content, maxLines = 3) },
                trailingContent = {
                    Row {
                        IconButton({ viewModel.shareAsciiToGallery(art) }, Modifier.testTag("ascii_share_${art.name}"), content = a.uploadIcon)
                        IconButton({ viewModel.addons.deleteAsciiArt(art) }, Modifier.testTag("ascii_delete_${art.name}"), content = a.deleteIcon)
                    }
                },
            )
        }
    }
    when (dialog) {
        "codes" -> AlertDialog(close, title = a.colorCodesTitle, text = a.useCodesText,
            confirmButton = { TextButton(close, content = a.gotItButtonLabel) })
        "add" -> FormDialog({ Text(stringResource(R.string.ascii_art)) }, listOf(a.nameLabel, a.contentLabel), close,
            saveLabel = a.saveButtonLabel, cancelLabel = a.cancelButtonLabel) { (name, content) ->
            viewModel.addons.insertAsciiArt(name.trim(), content, false)
        }
        "gallery" -> AlertDialog(close, title = a.galleryTitle, text = {
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                // Rows are keyed by entity id so they keep their identity when the fetched list
                // changes. The !! requires the lookup to yield a key for every index in range.
                items(
                    gallery.size,
                    key = { ItemKeyLookup({ (it as AsciiArtEntity).id }, gallery)(it)!! },
                    contentType = ItemContentTypeLookup(NullContentType, gallery),
                ) { with(AsciiItemContent(gallery, arts, viewModel)) { invoke(it) } }
            }
        }, confirmButton = { TextButton(close, content = a.closeButtonLabel) })
    }
}

@Composable
private fun BotsSection(viewModel: ChatsViewModel) {
    // Kept unwrapped so the State can be passed to BotsSettingsItemContent for the gallery rows.
    val bots = viewModel.allBots.collectAsState()
    val gallery by viewModel.galleryBots.collectAsState()
    var dialog by remember { mutableStateOf("") }
    // Id of the bot whose add-command icon was tapped last. It starts at 0 and is read only when
    // the "command" dialog saves, so it has to be set before that dialog opens, as the icon's
    // click does.
    var commandBot by remember { mutableStateOf(0L) }
    val close = { dialog = "" }
    val b = ComposableSingletonsBotsSettings
    Row {
        Button({ dialog = "bot" }, Modifier.testTag("bot_add")) { Text(stringResource(R.string.add_bot)) }
        Button({ viewModel.fetchGalleryBots(); dialog = "gallery" }, Modifier.padding(horizontal = 4.dp).testTag("bot_gallery"), content = b.downloadButtonContent)
    }
    LazyColumn {
        items(bots.value) { item ->
            Column {
                Row {
                    Text(item.bot.name, Modifier.weight(1f).padding(8.dp))
                    // commandBot is assigned before dialog, so the form opened by this same tap
                    // already targets this bot.
                    IconButton({ commandBot = item.bot.id; dialog = "command" }, Modifier.testTag("bot_command_${item.bot.name}")) {
                        Icon(Icons.Default.Add, stringResource(R.string.add_command))
                    }
                    IconButton({ viewModel.shareBotToGallery(item) }, Modifier.testTag("bot_share_${item.bot.name}"), content = b.uploadIcon)
                    IconButton({ viewModel.addons.deleteBot(item.bot) }, Modifier.testTag("bot_delete_${item.bot.name}"), content = b.deleteIcon)
                }
                // Each command is drawn under its bot as "name: template", with a delete icon that
                // has no test tag.
                item.commands.forEach { command ->
                    Row {
                        Text("${command.name}: ${command.template}", Modifier.weight(1f).padding(start = 16.dp))
                        IconButton({ viewModel.addons.deleteBotCommand(command) }, content = b.smallDeleteIcon)
                    }
                }
            }
        }
    }
    when (dialog) {
        "bot" -> FormDialog({ Text(stringResource(R.string.add_bot)) },
            listOf({ Text(stringResource(R.string.bot_name)) }, { Text(stringResource(R.string.bot_description_key)) }), close) { (name, description) ->
            viewModel.addons.insertBot(name.trim(), description, null)
        }
        "command" -> FormDialog({ Text(stringResource(R.string.add_command)) },
            listOf({ Text(stringResource(R.string.name)) }, { Text(stringResource(R.string.command_template)) }), close) { (name, template) ->
            viewModel.addons.insertBotCommand(commandBot, name.trim(), template, "")
        }
        "gallery" -> AlertDialog(close, title = b.galleryText, text = {
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                // Gallery bots are keyed by their bot id, in the same way as the ASCII gallery.
                items(
                    gallery.size,
                    key = BotsSettingsItemKey({ it.bot.id }, gallery),
                    contentType = BotsSettingsItemContentType(BotsSettingsNullContentType, gallery),
                ) { BotsSettingsItemContent(gallery, bots, viewModel)(this, it) }
            }
        }, confirmButton = { TextButton(close, content = b.closeButtonContent) })
    }
}

@Composable
private fun ScriptsSection(viewModel: ChatsViewModel) {
    val scripts by viewModel.allScripts.collectAsState()
    val gallery by viewModel.galleryScripts.collectAsState()
    // showGallery and showEditor are separate flags, so the gallery can stay listed while the
    // editor dialog is open over it.
    var showGallery by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ScriptEntity?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    val s = ComposableSingletonsScriptsSettings
    s.exampleText()
    Row {
        Button({ editing = null; showEditor = true }, Modifier.testTag("script_add")) { Text(stringResource(R.string.add_new)) }
        // The fetch runs only when the gallery is being opened, not when it is hidden; the button
        // label flips with the flag.
        Button({ if (!showGallery) viewModel.fetchGalleryScripts(); showGallery = !showGallery }, Modifier.padding(horizontal = 4.dp).testTag("script_gallery"),
            content = if (showGallery) s.hideGalleryButtonLabel else s.galleryButtonContent)
    }
    LazyColumn {
        // When shown, gallery scripts come first in the same list, above the installed ones.
        if (showGallery) {
            items(gallery) { script ->
                ListItem(headlineContent = { Text(script.name) }, supportingContent = { Text(script.content) },
                    trailingContent = { Button({ viewModel.installGalleryScript(script) }, Modifier.testTag("script_install_${script.name}"), content = s.installButtonLabel) })
            }
        }
        // The switch flips isActive through toggleScript; the edit icon and a tap on the row both
        // open the editor for this script.
        items(scripts) { script ->
            ListItem(
                headlineContent = { Text(script.name) }, supportingContent = { Text(script.content) },
                leadingContent = { Switch(script.isActive, { viewModel.addons.toggleScript(script) }, Modifier.testTag("script_toggle_${script.name}")) },
                trailingContent = {
                    Row {
                        IconButton({ editing = script; showEditor = true }, Modifier.testTag("script_edit_${script.name}")) { Icon(Icons.Default.Edit, stringResource(R.string.edit)) }
                        IconButton({ viewModel.shareScriptToGallery(script) }, Modifier.testTag("script_share_${script.name}"), content = s.uploadIcon)
                        IconButton({ viewModel.addons.deleteScript(script) }, Modifier.testTag("script_delete_${script.name}"), content = s.deleteIcon)
                    }
                },
                modifier = Modifier.clickable { editing = script; showEditor = true },
            )
        }
    }
    // editing is null for a new script and holds the script itself for an edit. The dialog leaves
    // composition when showEditor turns false, so each opening gets fresh field values from
    // initial.
    if (showEditor) {
        val script = editing
        FormDialog(
            { Text(stringResource(R.string.scripts)) },
            listOf({ Text(stringResource(R.string.script_name)) }, { Text(stringResource(R.string.script_logic)) }, { Text(stringResource(R.string.trigger_type)) }),
            { showEditor = false },
            initial = listOf(script?.name ?: "", script?.content ?: "", script?.triggerType ?: "OUT"),
        ) { (name, content, trigger) ->
            viewModel.addons.insertScript(name.trim(), content, trigger.trim().ifEmpty { "OUT" }, script?.id ?: 0)
        }
    }
}
