/*
 * Checks that a string was signed with the private key matching a given public key. verify rejects
 * empty input, parsePublicKey turns Base64 X.509 text into a PublicKey, and verifySignature runs
 * the check. A failure ends as false with a log line. A missing algorithm is the exception: either
 * helper rethrows it as a RuntimeException.
 */
package app.billing;

import StringKeys.StringLookup;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class LicenseVerifier {
    public static final String LOG_TAG = StringLookup.decode("", "");
    public static final String KEY_ALGORITHM = StringLookup.decode("", "");
    public static final String SIGNATURE_ALGORITHM = StringLookup.decode("", "");

    /**
     * Checks a Base64 signature of {@code data} against a Base64 X.509 public key.
     * Returns false when any argument is empty or the key cannot be parsed.
     */
    public static boolean verify(String base64PublicKey, String data, String signature) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(LOG_TAG, StringLookup.decode("", ""));
            return false;
        }
        try {
            PublicKey publicKey = parsePublicKey(base64PublicKey);
            return verifySignature(publicKey, data, signature);
        } catch (IOException e) {
            Log.e(LOG_TAG, StringLookup.decode("", "") + e.getMessage());
            return false;
        }
    }

    public static PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT. The decoded bytes must be an X.509 encoding of a key for
            // KEY_ALGORITHM.
            byte[] decoded = Base64.decode(encodedPublicKey, 0);
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decoded));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = StringLookup.decode("", "") + e;
            Log.w(LOG_TAG, msg);
            // Turning this into an IOException lets verify catch a malformed key and return false.
            throw new IOException(msg);
        }
    }

    public static Boolean verifySignature(PublicKey publicKey, String data, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 gives false rather than an exception.
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, StringLookup.decode("", ""));
            return false;
        }
        try {
            // initVerify must bind the key before update feeds the data and verify checks the
            // bytes.
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so data must match the bytes that were
            // signed.
            sig.update(data.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(LOG_TAG, StringLookup.decode("", ""));
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, StringLookup.decode("", ""));
        } catch (SignatureException e) {
            Log.e(LOG_TAG, StringLookup.decode("", ""));
        }
        return false;
    }
}
