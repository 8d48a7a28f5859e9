/*
 * Draws the radio settings section: an enable toggle and, when it is on, a station picker with
 * buttons to add a station or browse the shared gallery. Stations, gallery results, the loading
 * flag and the gallery error are collected from ChatsViewModel flows, so each emission recomposes
 * the screen. Every user action is passed to the view model, and the screen changes no data
 * itself. A station is selected by copying the SettingsEntity with a new name and URL and handing
 * it to updateSettings. Two remembered flags open the gallery and add-station dialogs, which are
 * drawn after the Column.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

@Composable
fun RadioSettings(settings: SettingsEntity, viewModel: ChatsViewModel) {
    val language = settings.language
    // Each collected value triggers recomposition when it changes; the three gallery values are
    // only read inside the gallery dialog.
    val allRadioStations by viewModel.allRadioStations.collectAsState()
    val galleryRadios by viewModel.galleryRadios.collectAsState()
    val galleryRadiosLoading by viewModel.galleryRadiosLoading.collectAsState()
    val galleryError by viewModel.galleryError.collectAsState()
    // The dialog flags are remembered, so they survive recomposition but reset once this function
    // leaves the composition.
    var showAddDialog by remember { mutableStateOf(false) }
    var showGalleryDialog by remember { mutableStateOf(false) }

    Column {
        // The toggle writes a copy of the whole entity with only isRadioPluginEnabled changed;
        // every other field comes from the settings passed into this composition.
        SecurityToggleItem(Localizer.getString("enable_radio", language), "Mostrar reproductor en salas", settings.isRadioPluginEnabled, settings, { viewModel.updateSettings(settings.copy(isRadioPluginEnabled = it)) })
        
        if (settings.isRadioPluginEnabled) {
            // Remembered inside the if block, so turning the plugin off discards the menu state
            // and the menu starts closed when the plugin is enabled again.
            var showStationMenu by remember { mutableStateOf(false) }
            Box(modifier = Modifier.padding(vertical = 8.dp)) {
                OutlinedButton(onClick = { showStationMenu = true }, modifier = Modifier.fillMaxWidth()) {
                    // The label shows the stored selectedRadioName instead of looking it up in
                    // allRadioStations.
                    Text("${Localizer.getString("station", language)}: ${settings.selectedRadioName}")
                }
                DropdownMenu(expanded = showStationMenu, onDismissRequest = { showStationMenu = false }) {
                    // Each station gets one menu row. Clicking the row stores both name and URL
                    // and closes the menu, while the icon buttons act on that station without
                    // selecting it.
                    allRadioStations.forEach { station ->
                        DropdownMenuItem(
                            text = { 
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                    Text(text = station.name)
                                    Row {
                                        // BOTÓN COMPARTIR
                                        IconButton(onClick = { viewModel.shareRadioToGallery(station, "Community") }) { ShareIcon() }
                                        // Default stations get no delete button, so only stations
                                        // without isDefault can be removed from this menu.
                                        if (!station.isDefault) { IconButton(onClick = { viewModel.deleteRadioStation(station) }) { DeleteIcon() } }
                                    }
                                }
                            },
                            onClick = { viewModel.updateSettings(settings.copy(selectedRadioName = station.name, selectedRadioUrl = station.url)); showStationMenu = false }
                        )
                    }
                }
            }
            
            Row(modifier = Modifier.fillMaxWidth()) {
                // Both buttons use weight(1f), so they split the row width equally around the 8 dp
                // spacer.
                Button(onClick = { showAddDialog = true }, modifier = Modifier.weight(1f)) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(Localizer.getString("add_station", language))
                }
                Spacer(Modifier.width(8.dp))
                // The same click requests the fetch and opens the dialog, and the dialog then
                // follows the flows as they update.
                OutlinedButton(onClick = { viewModel.fetchGalleryRadios(); showGalleryDialog = true }, modifier = Modifier.weight(1f)) {
                    GalleryButtonContent()
                }
            }
        }
    }

    if (showGalleryDialog) {
        AlertDialog(
            onDismissRequest = { showGalleryDialog = false },
            title = { GalleryTitle() },
            text = {
                Box(modifier = Modifier.height(300.dp)) {
                    // An empty list shows the loading text while the fetch runs, then the failure
                    // or that the gallery has no stations.
                    if (galleryRadios.isEmpty()) {
                        // The loading text comes first. Otherwise a non-null galleryError is
                        // shown, and otherwise the localized no_results string. For example,
                        // loading false and error null gives no_results.
                        Text(if (galleryRadiosLoading) "Cargando emisoras..." else galleryError ?: Localizer.getString("no_results", language), modifier = Modifier.align(Alignment.Center))
                    } else {
                        LazyColumn {
                            items(galleryRadios) { station ->
                                val isInstalled = allRadioStations.any { it.url == station.url }
                                ListItem(
                                    headlineContent = { Text(station.name) },
                                    trailingContent = {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            if (isInstalled) {
                                                AlreadyInstalledLabel()
                                            } else {
                                                Button(onClick = { viewModel.downloadRadioFromGallery(station) }) { DownloadLabel() }
                                            }
                                            // Deleting from the gallery is offered only when
                                            // builtBy equals Constants.MY_CLIENT_ID. The red tint
                                            // sets it apart from the local delete icon in the
                                            // station menu.
                                            if (station.builtBy == Constants.MY_CLIENT_ID) {
                                                IconButton(onClick = { viewModel.deleteRadioFromGallery(station) }) { DeleteIcon(tint = Color.Red) }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showGalleryDialog = false }) { CloseButtonContent() } }
        )
    }

    if (showAddDialog) {
        // Remembered inside the if block, so both fields start empty each time the dialog opens.
        var name by remember { mutableStateOf("") }
        var url by remember { mutableStateOf("") }
        // Save inserts and closes only when both fields are non-blank; otherwise nothing happens
        // and the dialog stays open. The URL format is not checked here. Cancel or dismiss closes
        // the dialog and discards the input.
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text(Localizer.getString("add_station", language)) },
            text = {
                Column {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(Localizer.getString("station", language)) })
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(value = url, onValueChange = { url = it }, label = { Text(Localizer.getString("station_url", language)) })
                }
            },
            confirmButton = { Button(onClick = { if (name.isNotBlank() && url.isNotBlank()) { viewModel.insertRadioStation(name, url); showAddDialog = false } }) { Text(Localizer.getString("save", language)) } },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text(Localizer.getString("cancel", language)) } }
        )
    }
}

/**
 * Delegates to a shared singleton composable, like the other one-line helpers below.
 */
@Composable
private fun ShareIcon() = ComposableSingletonsRadioSettings.smallUploadIcon()

@Composable
private fun DeleteIcon() = ComposableSingletonsRadioSettings.smallDeleteIcon()

/**
 * This overload lets the caller tint the icon; the gallery uses it for red, while the
 * parameterless overload delegates to the singleton.
 */
@Composable
private fun DeleteIcon(tint: Color) {
    Icon(Icons.Default.Delete, contentDescription = null, tint = tint)
}

@Composable
private fun RowScope.GalleryButtonContent() = ComposableSingletonsRadioSettings.galleryButtonContent(this)

@Composable
private fun GalleryTitle() = ComposableSingletonsRadioSettings.galleryTitle()

@Composable
private fun AlreadyInstalledLabel() {
    // Reads an Android string resource instead of Localizer, so this label follows the app's
    // resource locale rather than settings.language.
    Text(stringResource(R.string.already_installed))
}

@Composable
private fun RowScope.DownloadLabel() {
    // Like the installed label, this text comes from string resources, not from Localizer.
    Text(stringResource(R.string.install))
}

/**
 * Passes its RowScope receiver to the singleton content, which is placed inside the dialog's close
 * TextButton.
 */
@Composable
private fun RowScope.CloseButtonContent() = ComposableSingletonsRadioSettings.closeButtonContent(this)
