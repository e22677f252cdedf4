package app.util;

/**
 * Decrypts server payloads sealed with the app's default key (AesUtils.ENCODED_KEY).
 */
public final class AesCrypto {

    /**
     * @return the plain text, or "" when the text cannot be decrypted
     */
    public static String decryptWithDefaultKey(String content) {
        try {
            return AesUtils.decryptAes(content, AesUtils.ENCODED_KEY);
        } catch (Exception e) {
            return "";
        }
    }
}
