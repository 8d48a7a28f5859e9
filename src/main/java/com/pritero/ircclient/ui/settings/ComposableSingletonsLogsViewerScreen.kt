/*
 * Keeps the icons for the logs viewer screen as lambda values created once with the object, so
 * each use shares one instance across recompositions. Every icon has a null content description,
 * and any tint set here is read from MaterialTheme when the icon is composed.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Holder for memoized composable lambdas used by the logs viewer screen.
 */
object ComposableSingletonsLogsViewerScreen {
  /**
   * The auto-mirrored arrow flips in right-to-left layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
  }

  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    )
  }

  internal val descriptionIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Description, contentDescription = null)
  }

  /**
   * Same delete glyph as deleteIcon, but with the muted outline color instead of the error color.
   */
  internal val deleteOutlineIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.outline,
    )
  }
}
