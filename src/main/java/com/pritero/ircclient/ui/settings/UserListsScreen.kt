/*
 * Shows ignored users, silenced users and ignored phrases in one LazyColumn under titled headers,
 * building each row with UserListItem or PhraseIgnoreListItem. A top-bar action opens a FormDialog
 * to add a phrase. The user lists come from flows returned by view-model calls, and the phrases
 * come from a view-model state flow.
 */
package com.pritero.ircclient.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.ui.chats.ChatsViewModel

/** Ignored users, silenced users and ignored exact phrases, each removable; phrases can be added. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserListsScreen(viewModel: ChatsViewModel, onBack: () -> Unit) {
    val s = UserListsScreenSingletons
    // remember keeps the same flow across recompositions, so collection is not restarted each
    // time; the lists read as empty until the first emission.
    val ignored by remember { viewModel.getIgnoredUsers() }.collectAsState(emptyList())
    val silenced by remember { viewModel.getSilencedUsers() }.collectAsState(emptyList())
    val phrases by viewModel.ignoredPhrases.collectAsState()
    var adding by remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(title = s.userManagementTitle, navigationIcon = { IconButton(onBack, content = s.backIcon) },
            actions = { IconButton({ adding = true }, Modifier.testTag("phrase_add"), content = s.addIcon) })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // true marks the ignored list and false the silenced one; the flag goes to each row
            // and into its key.
            users(R.string.ignored, ignored, true, viewModel)
            users(R.string.silenced, silenced, false, viewModel)
            item { Header(R.string.phrase) }
            // Phrase rows carry no key, so they are tracked by position.
            items(phrases.size, contentType = PhraseIgnoreListContentType(NullContentType, phrases)) { PhraseIgnoreListItem(phrases, viewModel)(this, it) }
        }
    }
    if (adding) {
        // There is a single field, so a blank phrase can't be saved; the saved phrase is trimmed.
        FormDialog(s.ignorePhraseTitle, listOf(s.phraseLabel), { adding = false }, saveLabel = s.saveButtonLabel, cancelLabel = s.cancelButtonLabel) { (phrase) ->
            viewModel.addIgnoredPhrase(phrase.trim())
        }
    }
}

private fun LazyListScope.users(title: Int, list: List<UserEntity>, isIgnore: Boolean, viewModel: ChatsViewModel) {
    item { Header(title) }
    items(
        list.size,
        key = { UserListKey({ u -> (u as UserEntity).let { "$isIgnore/${it.serverId}/${it.nickname}" } }, list)(it)!! },
        contentType = UserListContentType(UserListNoContentType, list),
    ) { UserListItem(list, isIgnore, viewModel)(this, it) }
}

@Composable
private fun Header(title: Int) {
    Text(stringResource(title), Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
}
