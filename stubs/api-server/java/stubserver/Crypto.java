package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the app's API server (see ApiServer). The server side of the app's
 * protocol crypto: the AES of the X-Request-Code header and of code-wrapped answers (the same
 * AES/CBC/PKCS5Padding, key and IV as com.pelvonor.chat.http.AesEncryptionUtil and HttpParamsUtil),
 * the MD5 of ApiUtils.getSign and of the sms hash, and random tokens.
 */
final class Crypto {

    /** Key and IV that HttpParamsUtil passes to AesEncryptionUtil. */
    static final String AES_KEY = "YOUR_AES_KEY";
    static final String AES_IV = "YOUR_AES_IV";
    /** Mixed into _sign by ApiUtils.getSign. */
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** Salt of the hash PhoneLoginActivity sends with sms/send. */
    static final String SMS_HASH_SALT = "SMS_HASH_SALT";

    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static String aesEncrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(AES_KEY), iv(AES_IV));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    static String aesDecrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(AES_KEY), iv(AES_IV));
            byte[] raw = Base64.getMimeDecoder().decode(base64.trim());
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("X-Request-Code does not decrypt", e);
        }
    }

    private static SecretKeySpec key(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        int size = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
        return new SecretKeySpec(Arrays.copyOf(raw, size), "AES");
    }

    private static IvParameterSpec iv(String iv) {
        return new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return hex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    private static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder(d.length * 2);
        for (byte x : d) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }
}
