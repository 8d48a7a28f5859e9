/*
 * Holds constant composable content as single lambda instances on one object: a sample output
 * line, tinted icons and button labels. The texts are literal strings rather than string
 * resources, so they stay the same in every locale.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsScriptsSettings {
  /**
   * The %T is part of the text shown to the user and is not formatted here.
   */
  internal val exampleText: @Composable () -> Unit = {
    Text("OUT: /hi -> PRIVMSG %T :Hello!")
  }

  /**
   * No size modifier is set, so the icon takes the default Icon size.
   */
  internal val uploadIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.CloudUpload,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.primary
  )
  }

  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.error
  )
  }

  /**
   * No spacer is used, so the icon and label sit directly next to each other in the row.
   */
  internal val galleryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CloudDownload, contentDescription = null)
    Text("Galería Web")
  }

  internal val installButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Instalar")
  }

  internal val hideGalleryButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Ocultar Galería")
  }
}
