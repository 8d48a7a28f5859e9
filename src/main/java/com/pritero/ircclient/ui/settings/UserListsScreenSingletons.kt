/*
 * Holds fixed composable lambdas for the user-lists settings screen: a title, dialog texts, button
 * labels and icons. Because each is a property of a single object, each lambda is created once and
 * the same instance is reused at every call site and on every recomposition. Some texts come from
 * string resources; others are fixed Spanish literals.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.pritero.ircclient.R

internal object UserListsScreenSingletons {
    internal val userManagementTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.user_management))
    }
    /**
     * A null contentDescription gives accessibility services no label for this icon, and the same
     * holds for every icon here built with null.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            contentDescription = null
        )
    }
    /**
     * The RowScope receiver lets this label be passed straight into a Material button's content
     * slot, which expects a RowScope lambda.
     */
    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Guardar")
    }
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }
    /**
     * Emits nothing; it fills slots that require a composable when no content should appear.
     */
    internal val emptyContent: @Composable () -> Unit = {
        /* Empty composable */
    }
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = null
        )
    }
    /**
     * The tint is read from MaterialTheme during composition, so it follows the current theme's
     * primary color.
     */
    internal val primaryPersonIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Person,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * Draws the same icon with the same localized description as removeIconSecondList and
     * userRemoveIcon.
     */
    internal val removeIconFirstList: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = stringResource(R.string.remove)
        )
    }
    internal val personIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Person,
            contentDescription = null
        )
    }
    internal val removeIconSecondList: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = stringResource(R.string.remove)
        )
    }
    /**
     * The red tint is fixed and does not change with the theme.
     */
    internal val blockIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Block,
            contentDescription = null,
            tint = Color.Red
        )
    }
    internal val userRemoveIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = stringResource(R.string.remove)
        )
    }
    internal val ignorePhraseTitle: @Composable () -> Unit = {
        Text("Ignorar Frase Exacta")
    }
    internal val phraseLabel: @Composable () -> Unit = {
        Text("Frase")
    }
}
