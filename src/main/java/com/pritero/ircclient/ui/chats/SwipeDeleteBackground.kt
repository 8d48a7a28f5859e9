/*
 * Draws the backdrop shown behind a chat row while it is swiped: a rounded, padded box that fills
 * the row and holds a delete icon at its end edge. The box color follows the swipe state's dismiss
 * direction. The icon's accessibility label comes from Localizer for the given language.
 */
package com.pritero.ircclient.ui.chats

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.core.utils.Localizer

@Composable
internal fun RowScope.SwipeDeleteBackground(
    dismissState: SwipeToDismissBoxState,
    localizedContext: Context,
    lang: String
) {
    val direction = dismissState.dismissDirection
    // Only an end-to-start swipe gets the error container color; settled or start-to-end states
    // stay transparent.
    val color = when (direction) {
        SwipeToDismissBoxValue.EndToStart -> MaterialTheme.colorScheme.errorContainer
        else -> Color.Transparent
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(color, MaterialTheme.shapes.medium)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Placed at the end edge, so it sits on the side the row uncovers during an end-to-start
        // swipe.
        Icon(
            Icons.Default.Delete,
            contentDescription = Localizer.getString(localizedContext, R.string.delete, lang),
            tint = MaterialTheme.colorScheme.onErrorContainer
        )
    }
}
