/*
 * Backend stand-in (not the real server): the DES protocol encoding the app's clients use
 * (com.welranex.utils.DesUtil): DES/ECB/PKCS5Padding with the key DESKeySpec(key bytes) (its first
 * 8 bytes), text as UTF-8, result as Base64.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Des {

    private Des() {
    }

    /** Base64(DES(text)) with the given key, as DesUtil.doWork(text, key, 0) makes it. */
    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("DES encrypt: " + e, e);
        }
    }

    /** The text of Base64(DES(text)) (line breaks allowed), or null when it does not decrypt. */
    public static String decrypt(String base64, String key) {
        if (base64 == null || key == null) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64.trim());
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKey secretKey(String key) throws Exception {
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
    }
}
