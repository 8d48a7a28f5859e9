/*
 * Keeps fixed pieces of composable content, text labels and tinted icons, as properties of one
 * object, so each lambda is built once and the same instance is handed to callers on every
 * composition. Labels come from string resources, and icon colours are read from the current
 * MaterialTheme each time a lambda runs.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pritero.ircclient.R

object ComposableSingletonsRadioSettings {
  internal val galleryTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.gallery))
  }

  /**
   * The RowScope receiver lets this fill a row-based content slot such as a button body, and the 8
   * dp spacer keeps the icon and label apart.
   */
  internal val galleryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CloudDownload, null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(stringResource(R.string.gallery))
  }

  /**
   * A null content description means screen readers skip this icon, so the control around it has
   * to carry the label.
   */
  internal val smallDeleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.error
    )
  }

  internal val smallUploadIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.CloudUpload,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
  }
}
