/*
 * Decrypts AES text in ECB mode. The key and the ciphertext both arrive Base64-encoded and are
 * decoded first. The key bytes are wrapped as an AES key spec, and the decrypted bytes are turned
 * back into a string.
 */
package app.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption tool class AES, using ECB mode.
 */
public class AesUtils {

    /**
     * ECB takes no IV, so init needs only the key, but the decoded ciphertext must be a whole
     * number of 16-byte blocks or doFinal throws.
     */
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String ALGORITHM = "AES";

    public final static String ENCODED_KEY="QUVTX0tFWV8xNl9DSEFSUw==";

    public static String decryptAes(String content, String key) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        // The decoded key must be 16, 24 or 32 bytes long; any other length makes init throw
        // InvalidKeyException.
        byte[] keyByte = Base64.decode(key, Base64.DEFAULT);
        byte[] encryptedByte = Base64.decode(content, Base64.DEFAULT);

        Key decodeKey = buildAesKey(keyByte);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, decodeKey);
        byte[] decryptedByte = cipher.doFinal(encryptedByte);

        // The bytes are read with the platform default charset, which is UTF-8 on Android.
        return new String(decryptedByte);
    }

    public static Key buildAesKey(byte[] key){
        return new SecretKeySpec(key, ALGORITHM);
    }

}
