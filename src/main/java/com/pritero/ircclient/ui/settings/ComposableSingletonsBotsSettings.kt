/*
 * Keeps the icon and label content for the bots settings buttons as lambda values created once
 * with the object, so callers pass the same instance on every recomposition instead of a new
 * lambda each time. Every icon here has a null content description, which leaves the accessible
 * text to the surrounding control. Tints are read from MaterialTheme only when a lambda is
 * composed. The two RowScope lambdas fit row-based content slots such as a button's; the rest take
 * no receiver.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pritero.ircclient.R

/**
 * Holder for memoized composable lambdas used by the bots settings screen.
 */
object ComposableSingletonsBotsSettings {
  /**
   * Lays out the download icon, an 8dp gap, then the gallery label from left to right. The string
   * is resolved when composed, so it follows the current locale.
   */
  internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CloudDownload, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.gallery))
  }

  /**
   * The tint comes from whichever theme surrounds the call site at composition, not from anything
   * captured when the object was created.
   */
  internal val uploadIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.CloudUpload,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
    )
  }

  internal val editIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Edit,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
    )
  }

  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    )
  }

  internal val sendIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Send,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.secondary,
    )
  }

  /**
   * Shrinks the icon to 16dp and sets no tint, so it takes the current content color, unlike
   * smallDeleteIcon.
   */
  internal val smallEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp))
  }

  internal val smallDeleteIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.error,
    )
  }

  /**
   * Text-only content for a button's row slot.
   */
  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
  }

  /**
   * Same label as downloadButtonContent but with no RowScope receiver, for slots typed as plain ()
   * -> Unit.
   */
  internal val galleryText: @Composable () -> Unit = {
    Text(stringResource(R.string.gallery))
  }
}
