package com.pritero.ircclient.core.security

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256-GCM with the key derived from the shared key string by SHA-256. The text form is
 * Base64 (no line breaks) of the 12-byte IV followed by ciphertext and tag, so it fits an IRC line.
 */
object EncryptionManager {
    private const val IV_SIZE = 12
    private val random = SecureRandom()

    private fun keyFor(key: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    fun encrypt(plain: String, key: String): String {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(key), GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    /** Null when the text is not valid Base64, too short, or fails authentication with this key. */
    fun decrypt(cipherText: String, key: String): String? = try {
        val data = Base64.getDecoder().decode(cipherText.trim())
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, keyFor(key), GCMParameterSpec(128, data, 0, IV_SIZE))
        String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
