/*
 * Provides AES and RSA encryption on strings, with Base64 text going in and coming out. Callers
 * generate a random AES key and a 16-byte IV as Base64 strings, pass them to the AES methods, and
 * can RSA-encrypt data with a Base64 X.509 public key. The AES key string is not used directly:
 * its UTF-8 bytes are hashed with SHA-256 to form the cipher key. The AES and RSA methods log
 * failures through Timber and return null, while empty AES inputs yield an empty string.
 */
package nl.dalsatra.android.core.data.encryption

import android.util.Base64
import android.util.Log

import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class EncryptionService @Inject constructor() {

    fun decryptMessageWithAES(
        message: String,
        encryptionKey: String,
        ivCode: String
    ) : String? {
        // An empty message, key or IV returns "" without touching the cipher, which differs from
        // null, the result when the cipher throws (for example on a wrong key or bad padding).
        return if (message.isNotEmpty() && encryptionKey.isNotEmpty() && ivCode.isNotEmpty()) {
            try {
                cryptoAES(Cipher.DECRYPT_MODE, message, encryptionKey, ivCode)
            } catch (e: Exception) {
                Timber.e(e, "Error while decryptMessageWithAES: %s", e.message)
                null
            }
        } else {
            ""
        }
    }

    fun encryptMessageWithAES(
        message: String,
        encryptionKey: String,
        ivCode: String
    ) : String? {
        // Same contract as decryption: empty input gives "" and any thrown exception gives null.
        return if (message.isNotEmpty() && encryptionKey.isNotEmpty() && ivCode.isNotEmpty()) {
            try {
                cryptoAES(Cipher.ENCRYPT_MODE, message, encryptionKey, ivCode)
            } catch (e: Exception) {
                Timber.e(e, "Error while decryptMessageWithAES: "  + e.message)
                null
            }
        } else {
            ""
        }
    }

    /**
     * With PKCS1 padding the plaintext may be at most the key size minus 11 bytes, e.g. 245 bytes
     * for a 2048-bit key; a longer body throws and is returned as null.
     */
    fun encryptMessageWithRSA(marshalledBody: String, publicKey: String) : String? {
        Timber.d("message to rsa encrypt")
        return try {
            cryptoRSA(Cipher.ENCRYPT_MODE, marshalledBody, publicKey)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun generateRandomKey(): String? {
        return try {
            val random = SecureRandom()
            val keyGen = KeyGenerator.getInstance("AES")
            // 256 bits is 32 key bytes, which Base64 encodes as 44 characters.
            keyGen.init(256, random)
            // Base64.DEFAULT appends a line break, which the trim removes along with any other
            // characters at or below a space.
            Base64.encodeToString(keyGen.generateKey().encoded, Base64.DEFAULT).trim { it <= ' ' }
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e)
            null
        }
    }

    fun generateRandomIVCode() : String {
        // AES/CBC needs an IV of one 16-byte block; encoded this becomes 24 Base64 characters.
        val ivBytes = ByteArray(16)
        val r = SecureRandom()
        r.nextBytes(ivBytes)

        return Base64.encodeToString(ivBytes, Base64.DEFAULT).trim { it <= ' ' }
    }

    private fun cryptoAES(modus: Int, text: String, key: String, ivCode: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        // Hashing the key text means the input's length does not matter; SHA-256 always yields 32
        // bytes, so AES runs with a 256-bit key.
        val skeySpec = getKeySpec(key)
        // The IV text must decode to exactly 16 bytes, otherwise cipher.init throws and the public
        // methods return null.
        val iv = IvParameterSpec(Base64.decode(ivCode.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))

        if (Cipher.DECRYPT_MODE == modus){
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
            // Ciphertext is expected as Base64, and the plaintext bytes are turned into a String
            // with the platform default charset.
            val plainText = cipher.doFinal(Base64.decode(text, Base64.DEFAULT))
            return String(plainText)
        } else if (Cipher.ENCRYPT_MODE == modus) {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            // DEFAULT flags insert line breaks every 76 characters and at the end, so the output
            // is multi-line text.
            return Base64.encodeToString(
                cipher.doFinal(text.toByteArray(Charset.forName("UTF-8"))),
                Base64.DEFAULT
            )
        } else {
            Log.e("SAM", "cryptoAES 9")
            return ""
        }
    }

    private fun cryptoRSA(cryptoMode: Int, message: String, key: String): String {
        // Encrypt or decrypt
        val keyBytes = Base64.decode(key, Base64.DEFAULT)

        // The key must be a DER-encoded X.509 SubjectPublicKeyInfo after Base64 decoding, or
        // generatePublic throws.
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        val pubKey = keyFactory.generatePublic(keySpec)

        val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

        return if (Cipher.DECRYPT_MODE == cryptoMode) {
            rsaCipher.init(Cipher.DECRYPT_MODE, pubKey)
            val plainText = rsaCipher.doFinal(Base64.decode(message, Base64.DEFAULT))
            String(plainText)
        } else if (Cipher.ENCRYPT_MODE == cryptoMode) {
            rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey)
            Base64.encodeToString(
            rsaCipher.doFinal(message.toByteArray(Charset.forName("UTF-8"))),
                Base64.DEFAULT
            )
        } else {
            ""
        }
    }

    private fun getKeySpec(key: String?): SecretKeySpec? {
        key?.let {
            val keyBytes: ByteArray = it.toByteArray(Charset.forName("UTF-8"))
            val sha256: MessageDigest = MessageDigest.getInstance("SHA-256")
            val digested: ByteArray = sha256.digest(keyBytes)
            return SecretKeySpec(digested, "AES")
        }
        return null
    }
}
