package com.pritero.ircclient.core.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pritero.ircclient.data.local.entities.SettingsEntity

/**
 * Opens a URL with ACTION_VIEW. Web links are not opened when allowInternetLinks is off; with
 * openLinksExternally the system chooser is shown, otherwise the preferred browser package (when
 * set and installed) or the default handler opens it.
 */
object LinkHandler {
    fun openLink(context: Context, url: String, settings: SettingsEntity) {
        val uri = Uri.parse(if (url.contains("://")) url else "https://$url")
        val isWeb = uri.scheme == "http" || uri.scheme == "https"
        if (isWeb && !settings.allowInternetLinks) return
        val view = Intent(Intent.ACTION_VIEW, uri)
        val browser = settings.preferredBrowser
        if (!settings.openLinksExternally && browser.isNotBlank() && !browser.equals("default", ignoreCase = true)) {
            view.setPackage(browser)
        }
        val intent = if (settings.openLinksExternally) Intent.createChooser(view, null) else view
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The preferred browser is not installed: fall back to the default handler.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e2: Exception) {
            }
        }
    }
}
