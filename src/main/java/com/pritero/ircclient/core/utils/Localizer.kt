package com.pritero.ircclient.core.utils

import android.content.Context
import android.content.res.Configuration
import com.pritero.ircclient.R
import java.util.Locale

/**
 * Strings in the language of settings.language. A language without translated resources falls
 * back to the default strings, as Android resource lookup does.
 */
object Localizer {
    // Kept from the first call that passes a context, for lookups by R.string name.
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getLocalizedContext(context: Context, lang: String): Context {
        if (appContext == null) init(context)
        if (lang.isBlank()) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(lang))
        return context.createConfigurationContext(config)
    }

    fun getString(context: Context, resId: Int, lang: String): String =
        getLocalizedContext(context, lang).getString(resId)

    fun getString(context: Context, resId: Int): String {
        if (appContext == null) init(context)
        return context.getString(resId)
    }

    /** Looks the string up by its R.string name; the name itself is returned when it is unknown. */
    fun getString(key: String, lang: String): String {
        val context = appContext ?: return key
        return try {
            getString(context, R.string::class.java.getField(key).getInt(null), lang)
        } catch (e: Exception) {
            key
        }
    }
}
