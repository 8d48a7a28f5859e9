package com.pritero.ircclient.data.local.entities

/** Ignore or silence state of a user; TEMPORAL entries are reset on each new registration. */
enum class UserStatus { NONE, TEMPORAL, DEFINITIVE }

/** Secure chat handshake state with a user. */
enum class HandshakeStatus { NONE, REQUESTED, RECEIVED, COMPLETED }

enum class MessageType { TEXT, IMAGE, VOICE, FILE, JOIN, PART, QUIT, KICK, BAN, NICK, TOPIC, NOTICE, ACTION, MODE }

/** Where a channel event is written: nowhere, into the room, or into the server's Status tab. */
enum class EventDisplayMode { IGNORE, ROOM, STATUS }
