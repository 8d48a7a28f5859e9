/*
 * Defines icon lambdas for the text-formatting controls: bold, italic, underline and clear format.
 * Each is a Material icon whose content description is a fixed English word, with "Reset" used for
 * clearing.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material.icons.filled.FormatClear
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.FormatUnderlined
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val boldIcon: @Composable () -> Unit = {
    Icon(Icons.Default.FormatBold, "Bold")
}

internal val italicIcon: @Composable () -> Unit = {
    Icon(Icons.Default.FormatItalic, "Italic")
}

internal val underlineIcon: @Composable () -> Unit = {
    Icon(Icons.Default.FormatUnderlined, "Underline")
}

internal val clearFormatIcon: @Composable () -> Unit = {
    Icon(Icons.Default.FormatClear, "Reset")
}
