/*
 * Encrypts and decrypts byte arrays and strings with AES in CBC mode with PKCS5 padding, using one
 * key and one IV held by the object. The string methods wrap the byte methods: encryption goes
 * from UTF-8 bytes through the cipher to URL-safe Base64, and decryption runs the same steps in
 * reverse. Every call re-initialises one shared Cipher instance, so all four methods are
 * synchronized on the object to stop two threads from interleaving init and doFinal.
 */
package app.velnerio

import java.nio.charset.StandardCharsets
import java.security.NoSuchAlgorithmException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCrypto {
    private const val ALGORITHM: String = "AES"
    private const val TRANSFORMATION: String = "AES/CBC/PKCS5Padding"
    private const val KEY: String = "AES_KEY_16_CHARS"
    /**
     * Built once and passed to both encrypt and decrypt; a round trip only works when both sides
     * use the same IV.
     */
    private val IV_SPEC: AlgorithmParameterSpec = IvParameterSpec(ByteArray(16))
    private var cipher: Cipher? = null
    private var secretKey: SecretKeySpec? = null

    /**
     * If either exception is caught, cipher or secretKey stays null, and the later `!!` in encrypt
     * or decrypt throws NullPointerException.
     */
    init {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION)
            secretKey = SecretKeySpec(KEY.toByteArray(StandardCharsets.UTF_8), ALGORITHM)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Synchronized
    fun decryptString(cryptText: String): String {
        // Base64 decoding happens before decryption, so malformed input fails in the decoder and
        // never reaches the cipher.
        val transformed = UrlSafeBase64.getUrlDecoder().transform(cryptText.toByteArray(StandardCharsets.UTF_8))
        val decrypted = this.decrypt(transformed)
        return String(decrypted, StandardCharsets.UTF_8)
    }

    @JvmStatic
    @Synchronized
    fun encryptString(plainText: String): String {
        val encrypted = encrypt(plainText.toByteArray(StandardCharsets.UTF_8))
        val encoded = UrlSafeBase64.getUrlEncoder().encode(encrypted)
        return String(encoded, StandardCharsets.UTF_8)
    }

    @Synchronized
    fun encrypt(origin: ByteArray): ByteArray {
        cipher!!.init(Cipher.ENCRYPT_MODE, secretKey, IV_SPEC)
        return cipher!!.doFinal(origin)
    }

    @Synchronized
    fun decrypt(origin: ByteArray): ByteArray {
        cipher!!.init(Cipher.DECRYPT_MODE, secretKey, IV_SPEC)
        return cipher!!.doFinal(origin)
    }
}
