/*
 * Shows saved log files as a list and lets the user open one as monospace text or delete it. The
 * state selectedFile picks the view: null shows the list, and a file shows its content. The top
 * bar's title, back action and delete action all change with it. The list comes from
 * LogManager.getLogFiles and is fetched again after each delete. The back button first closes an
 * open file, and it calls onBack only from the list.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritero.ircclient.core.utils.Localizer
import com.pritero.ircclient.core.utils.LogManager
import com.pritero.ircclient.data.local.entities.SettingsEntity
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogsViewerScreen(
    settings: SettingsEntity,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The list is remembered with no key, so it is loaded once on first composition. After that it
    // changes only when a delete below assigns it again. A later change to settings does not
    // reload it by itself.
    var logFiles by remember { mutableStateOf(LogManager.getLogFiles(context, settings)) }
    var selectedFile by remember { mutableStateOf<File?>(null) }
    var logContent by remember { mutableStateOf("") }
    val language = settings.language

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (selectedFile == null) Localizer.getString("saved_logs", language) else selectedFile!!.name) },
                navigationIcon = {
                    IconButton(onClick = {
                        if (selectedFile != null) {
                            // Clearing the selection returns to the list instead of leaving the
                            // screen.
                            selectedFile = null
                        } else {
                            // Reached only from the list view, so leaving the screen always takes
                            // two presses when a file is open.
                            onBack()
                        }
                    }) { BackIcon() }
                },
                actions = {
                    if (selectedFile != null) {
                        // Deletes the open file, reloads the list so that entry disappears, then
                        // clears the selection so the screen falls back to the list.
                        IconButton(onClick = {
                            LogManager.deleteLog(selectedFile!!)
                            logFiles = LogManager.getLogFiles(context, settings)
                            selectedFile = null
                        }) {
                            DeleteIcon()
                        }
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            if (selectedFile == null) {
                // An empty list shows a centred placeholder instead of an empty LazyColumn.
                if (logFiles.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(Localizer.getString("no_logs_found", language), color = MaterialTheme.colorScheme.outline)
                    }
                } else {
                    LazyColumn {
                        // Each row's trash button deletes that file directly, without opening it,
                        // and then reloads the list.
                        items(logFiles) { file ->
                            ListItem(
                                headlineContent = { Text(file.name) },
                                modifier = Modifier.clickable {
                                    selectedFile = file
                                    // The text is read once, when the row is tapped, and kept in
                                    // logContent. The viewer shows that snapshot, and later writes
                                    // to the file appear only after it is opened again.
                                    logContent = file.readText()
                                },
                                trailingContent = {
                                    IconButton(onClick = {
                                        LogManager.deleteLog(file)
                                        logFiles = LogManager.getLogFiles(context, settings)
                                    }) {
                                        DeleteIcon()
                                    }
                                }
                            )
                        }
                    }
                }
            } else {
                // Viewing log content
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // This scroll state is remembered inside the viewer branch, so it is dropped
                    // when the list is shown. A file opened again starts at the top.
                    val scrollState = rememberScrollState()
                    Text(
                        text = logContent, 
                        modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

/**
 * Draws the navigation icon for the top bar's back button.
 */
@Composable
private fun BackIcon() = ComposableSingletonsLogsViewerScreen.backIcon()

/**
 * Draws the delete icon used both in the top bar and on each list row.
 */
@Composable
private fun DeleteIcon() = ComposableSingletonsLogsViewerScreen.deleteIcon()
