package com.pritero.ircclient.core

/** A notice the user must see in a dialog (NickServ identify request, Global). */
data class ImportantNotice(val serverId: Long, val sender: String, val text: String)
