/*
 * Supplies the install button's text as a RowScope composable. It shows the already-installed
 * string when the flag is true and the install string otherwise.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pritero.ircclient.R

class InstalledButtonLabel(private val isInstalled: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        Text(stringResource(id = if (isInstalled) R.string.already_installed else R.string.install))
    }
}
