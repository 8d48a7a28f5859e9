package com.pritero.ircclient.ui.chats

import androidx.compose.ui.unit.dp

/**
 * Spacing shared by the chat list rows.
 */
object Dimens {
    /**
     * Default row padding; paddingSmall is for tighter gaps.
     */
    val padding = 16.dp
    val paddingSmall = 4.dp
}
