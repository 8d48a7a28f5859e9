/*
 * Holds RowScope lambdas for message components: an empty full-size box used as a swipe
 * background, and a fixed Spanish retry label.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val swipeBackground: @Composable RowScope.() -> Unit = {
    Box(Modifier.fillMaxSize())
}

internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text("Reintentar")
}
