/*
 * Defines shared composable lambdas for WHOIS and WHOWAS labels, with a RowScope receiver to fit
 * button content slots. It also defines a 16 dp group icon that has no content description.
 */
package com.pritero.ircclient.ui.chats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val whoisLabel: @Composable RowScope.() -> Unit = {
    Text("WHOIS", fontSize = 12.sp)
}

internal val whowasLabel: @Composable RowScope.() -> Unit = {
    Text("WHOWAS", fontSize = 12.sp)
}

internal val groupIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Group, null, Modifier.size(16.dp))
}
