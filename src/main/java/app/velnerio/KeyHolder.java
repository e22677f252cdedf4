package app.velnerio;

import java.util.Base64;

/**
 * The transport's text codec for cipher bytes: URL-safe Base64. getUrlEncoder turns encrypted
 * bytes into request text; getKeyCipher turns response text back into the encrypted bytes.
 */
public final class KeyHolder {

    public interface ByteTransform {
        byte[] transform(byte[] input);
    }

    private static final ByteTransform URL_DECODER = input -> Base64.getUrlDecoder().decode(input);

    public static ByteTransform getKeyCipher() {
        return URL_DECODER;
    }

    public static Base64.Encoder getUrlEncoder() {
        return Base64.getUrlEncoder();
    }
}
