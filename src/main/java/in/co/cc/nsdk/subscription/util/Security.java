/*
 * Checks that a string was signed with the private half of a given RSA key. verifyPurchase rejects
 * empty input, then builds the public key from Base64-encoded X.509 bytes in generatePublicKey. It
 * then passes that key to verify, which checks a SHA1withRSA signature over the data's bytes.
 */
package in.co.cc.nsdk.subscription.util;

import android.text.TextUtils;
import android.util.Base64;

import in.co.cc.nsdk.utils.NLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
	private static final String TAG = "IABUtil/Security";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			// Flag 0 is Base64.DEFAULT.
			byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// A missing RSA provider is rethrown unchecked. A malformed key becomes
			// IllegalArgumentException, which verifyPurchase does not catch, so that case reaches
			// its caller rather than returning false.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			NLog.e(TAG + " :: Invalid key specification.");
			throw new IllegalArgumentException(e);
		}
	}
	
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 gives false instead of an exception.
            signatureBytes = Base64.decode(signature, 0);
        }
        catch (IllegalArgumentException e) {
            NLog.e(TAG + " :: Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signature only matches if the
            // data was signed over the same byte encoding.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                NLog.e(TAG + " :: Signature verification failed.");
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e) {
            NLog.e(TAG + " :: NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e) {
            NLog.e(TAG + " :: Invalid key specification.");
        }
        catch (SignatureException e) {
            NLog.e(TAG + " :: Signature exception.");
        }
        // Each checked failure above is logged and falls through to false, so the caller only ever
        // sees true or false from this method.
        return false;
    }
	
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// TextUtils.isEmpty treats null and "" alike, so a null argument also returns false here.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			NLog.e(TAG +" :: Purchase verification failed: missing data.");
			return false;
		}
		PublicKey key = generatePublicKey(base64PublicKey);
		return verify(key, signedData, signature);
	}
}
