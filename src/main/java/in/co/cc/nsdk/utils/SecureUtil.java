/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, using the UTF-8 bytes of
 * encryptionKey as the key, and carries the ciphertext as Base64 text.
 */
package in.co.cc.nsdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtil {

    private static String encryptionKey = "YOUR_AES_KEY_16B";

    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES"));
        byte[] bbb = cipher.doFinal(plainText.getBytes("UTF-8"));
        NLog.d("enc beforeBase64 " + new String(bbb));
        // Base64.DEFAULT inserts line breaks into long output; decrypt also decodes with DEFAULT,
        // so it accepts this text as produced.
        String endry = Base64.encodeToString(bbb, Base64.DEFAULT);
        NLog.d("enc afterBase64 " + endry);
        return endry;
    }

    public static String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT)), "UTF-8");
    }

}
