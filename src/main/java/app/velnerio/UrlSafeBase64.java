package app.velnerio;

import android.util.Base64;

/**
 * The transport's text codec for cipher bytes: URL-safe Base64. getUrlEncoder turns encrypted
 * bytes into request text; getUrlDecoder turns response text back into the encrypted bytes.
 */
public final class UrlSafeBase64 {

    public interface ByteTransform {
        byte[] transform(byte[] input);
    }

    public interface ByteEncoder {
        byte[] encode(byte[] input);
    }

    private static final ByteTransform URL_DECODER = input -> Base64.decode(input, Base64.URL_SAFE);
    private static final ByteEncoder URL_ENCODER = input -> Base64.encode(input, Base64.URL_SAFE | Base64.NO_WRAP);

    public static ByteTransform getUrlDecoder() {
        return URL_DECODER;
    }

    public static ByteEncoder getUrlEncoder() {
        return URL_ENCODER;
    }
}
