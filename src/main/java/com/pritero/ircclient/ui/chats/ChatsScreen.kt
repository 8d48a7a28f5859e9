/*
 * Holds reusable composable lambdas for the chats UI: a clear-history text, Delete and Cancel
 * labels with a RowScope receiver so they fit button content slots, and a fixed 16 dp spacer for
 * lazy lists.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pritero.ircclient.R

internal val clearHistoryText: @Composable () -> Unit = {
    Text(stringResource(R.string.clear_history))
}

internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.delete))
}

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

/**
 * The LazyItemScope receiver lets this lambda be passed directly as the content of a lazy list
 * item.
 */
internal val listSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
}
