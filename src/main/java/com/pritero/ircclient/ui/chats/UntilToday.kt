package com.pritero.ircclient.ui.chats

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * The date in the locale's medium form, e.g. "12 dic 2026" or "Dec 12, 2026".
 */
fun untilToday(date: LocalDate, locale: Locale): String =
    date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
