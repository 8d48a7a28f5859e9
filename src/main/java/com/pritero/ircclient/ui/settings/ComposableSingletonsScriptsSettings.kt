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
   * Literal text: %T is shown as written, never substituted here.
   */
  internal val lambda_1205541672: @Composable () -> Unit = {
    Text("OUT: /hi -> PRIVMSG %T :Hello!")
  }

  /**
   * Without a size modifier the icon uses the Material3 default size of 24dp.
   */
  internal val lambda_1025929370: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.CloudUpload,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.primary
  )
  }

  internal val lambda_1527639439: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.error
  )
  }

  /**
   * Meant for a row content slot; icon and text sit with no spacer between them.
   */
  internal val lambda_1284840492: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CloudDownload, contentDescription = null)
    Text("Galería Web")
  }

  internal val lambda_97830456: @Composable RowScope.() -> Unit = {
    Text("Instalar")
  }

  internal val lambda_652600622: @Composable RowScope.() -> Unit = {
    Text("Ocultar Galería")
  }
}
