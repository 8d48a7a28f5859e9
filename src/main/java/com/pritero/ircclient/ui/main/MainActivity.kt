/*
 * Builds the app's objects on each onCreate, in order: the client id, database, repository, IRC
 * manager and the shared ChatsViewModel. It then sets MainScreen as the whole content.
 */
package com.pritero.ircclient.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.ViewModelProvider
import com.pritero.ircclient.core.IrcManager
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.repository.IrcRepository
import com.pritero.ircclient.ui.chats.ChatsViewModel
import com.pritero.ircclient.ui.settings.Constants

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first so that MY_CLIENT_ID holds its stored value before the rest of the app is
        // created.
        Constants.loadClientId(this)
        val db = AppDatabase.getInstance(this)
        val repository = IrcRepository(db)
        val ircManager = IrcManager(applicationContext, repository)
        // ViewModelProvider returns the existing ChatsViewModel after a recreation such as
        // rotation, so the factory and its arguments are used only when this activity has none
        // yet.
        val viewModel = ViewModelProvider(this, ChatsViewModel.Factory(application, repository, ircManager))[ChatsViewModel::class.java]
        setContent { MaterialTheme { MainScreen(viewModel) } }
    }
}
