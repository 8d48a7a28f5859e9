/*
 * Keeps the channel list screen's fixed title, labels and icons as composable lambdas that are
 * built once when the object is first used. Each property holds a single lambda instance, so every
 * composition that uses one hands Compose the same object rather than a new lambda. All of them
 * except applyLabel are wrapped in composableLambdaInstance, and the nine keys they use are
 * distinct. None of them takes arguments or captures state.
 */
package com.pritero.ircclient.ui.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.pritero.ircclient.R

object ComposableSingletonsChannelListScreen {
    /**
     * The key identifies this lambda to the Compose runtime, so each key must stay unique within
     * this object; with tracked false the runtime does not watch the lambda for recomposition.
     */
    // A composableLambdaInstance with a RowScope parameter fails its own arity cast when invoked,
    // so this one is a plain composable lambda.
    internal val applyLabel: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(id = R.string.apply))
        }

    /**
     * The text is looked up from R.string.filter_channels on each composition, so it follows the
     * current configuration's language.
     */
    internal val titleText = composableLambdaInstance(
        key = 1770505960,
        tracked = false,
        block = @Composable { ->
            Text(text = stringResource(id = R.string.filter_channels))
        },
    )

    /**
     * The AutoMirrored icon flips horizontally in right-to-left layouts, which the Default icons
     * below do not do.
     */
    internal val backIcon = composableLambdaInstance(
        key = -439695177,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        },
    )

    /**
     * A null contentDescription marks the icon as decorative for accessibility services. The same
     * holds for every icon in this object.
     */
    internal val refreshIcon = composableLambdaInstance(
        key = 263650532,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
            )
        },
    )

    /**
     * Icons.Default is the Filled set, so this draws the same vector as Icons.Filled.Sort.
     */
    internal val sortIcon = composableLambdaInstance(
        key = 926831437,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.Default.Sort,
                contentDescription = null,
            )
        },
    )

    internal val filterIcon = composableLambdaInstance(
        key = 1827899372,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.Default.FilterList,
                contentDescription = null,
            )
        },
    )

    internal val doneIcon = composableLambdaInstance(
        key = 61070720,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.Default.Done,
                contentDescription = null,
            )
        },
    )

    /**
     * This is a text label with no icon. R.string.search is resolved on each composition, like the
     * title.
     */
    internal val searchLabel = composableLambdaInstance(
        key = -1378964457,
        tracked = false,
        block = @Composable { ->
            Text(text = stringResource(id = R.string.search))
        },
    )

    internal val searchIcon = composableLambdaInstance(
        key = 959855926,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
            )
        },
    )

    /**
     * Like the other Default icons, this one keeps the same orientation in right-to-left layouts.
     */
    internal val clearIcon = composableLambdaInstance(
        key = -174954692,
        tracked = false,
        block = @Composable { ->
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = null,
            )
        },
    )
}
