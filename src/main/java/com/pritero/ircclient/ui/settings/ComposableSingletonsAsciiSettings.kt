/*
 * Holds reusable composable lambdas for the ASCII art settings screen as vals of one object, so
 * each lambda is built once when the object initializes and every caller shares that same
 * instance. Lambdas typed with a RowScope receiver match slots such as a Material 3 button's
 * content, while the plain ones fit title, label and icon slots. Text is resolved through
 * stringResource at composition time, so it follows the current locale.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pritero.ircclient.R

// Shared composable lambdas used by the ASCII art settings screen.
internal object ComposableSingletonsAsciiSettings {

    // "Add new" button content
    internal val addNewButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.add_new), fontSize = 13.sp, maxLines = 1)
    }

    // "Gallery" button content
    internal val galleryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CloudDownload, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.gallery), fontSize = 13.sp, maxLines = 1)
    }

    // "IRC color codes" button content
    internal val colorCodesButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ColorLens, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(R.string.irc_color_codes),
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * Unlike the icon buttons above, this label-only content sets no font size or line limit, so
     * it takes the text style supplied by its enclosing button.
     */
    internal val gotItButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.i_got_it))
    }

    internal val colorCodesTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.irc_color_codes))
    }

    internal val useCodesText: @Composable () -> Unit = {
        Text(stringResource(R.string.use_codes))
    }

    /**
     * Tinted with the theme's primary color; with contentDescription set to null, accessibility
     * services get no label from the icon itself.
     */
    internal val uploadIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.CloudUpload,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The error tint sets this icon apart from the primary-tinted upload icon.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.name))
    }

    /**
     * The text comes from the script_logic resource, not from a resource matching the val's name.
     */
    internal val contentLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.script_logic))
    }

    /**
     * Save, cancel and close all take the RowScope receiver, so they fit directly into button
     * content slots.
     */
    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val galleryTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.gallery))
    }

    internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.close))
    }
}
