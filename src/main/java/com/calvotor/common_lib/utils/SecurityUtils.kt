/*
 * Maps each algorithm constant to a Base64-encoded name, decoded on every call and passed to the
 * JCA factories. Every lookup catches exceptions and returns null instead of throwing, and
 * DEBUG_SCHEMA returns an empty string.
 */
package com.calvotor.common_lib.utils

import com.calvotor.common_lib.utils.extensions.getFromBase64toString

import java.security.MessageDigest

import javax.crypto.Cipher

import kotlin.jvm.JvmStatic

object SecurityUtils {

    enum class DigestType {
        MD5, SHA, SHA1, SHA256;

        fun getDigest(): MessageDigest? {
            return kotlin.runCatching {
                val digestTypeBase64 = when (this) {
                    MD5 -> "TUQ1"
                    SHA -> "U0hB"
                    SHA1 -> "U0hBLTE="
                    SHA256 -> "U0hBLTI1Ng=="
                }

                // If decoding yields null, the empty name makes getInstance throw, and runCatching
                // turns that into null.
                MessageDigest.getInstance(digestTypeBase64.getFromBase64toString() ?: "")
            }.getOrNull()
        }

        fun hash(data: ByteArray): ByteArray? {
            return kotlin.runCatching {
                // Each call gets a fresh MessageDigest, so no digest state carries over between
                // hashes.
                getDigest()?.also{ it.update(data) }?.digest()
            }.getOrNull()
        }
    }

    enum class CipherType {
        RSA_ECB_PKCS1_PADDING;

        fun getChipher(): Cipher? {
            return kotlin.runCatching {
                val cipherTypeBase64 = when (this) {
                    RSA_ECB_PKCS1_PADDING -> "UlNBL0VDQi9QS0NTMVBhZGRpbmc="
                }
                // The returned Cipher is not initialized, so callers must init it with a mode and
                // key before use.
                Cipher.getInstance(cipherTypeBase64.getFromBase64toString() ?: "")
            }.getOrNull()
        }
    }

    @JvmStatic
    val DEBUG_SCHEMA: String
        get() = kotlin.runCatching {
            "aHR0cDovLw==".getFromBase64toString() ?: ""
        }.getOrDefault("")
}
