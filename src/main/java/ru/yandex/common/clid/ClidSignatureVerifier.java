/*
 * Verifies RSA signatures over URI data, using a public key bundled in the app's assets. The
 * constructor loads the X.509-encoded key from public_key.der and prepares one MD5withRSA
 * Signature. The verify overloads narrow an Intent to its data URI, the URI to its scheme-specific
 * part and fragment, and the fragment to URL-safe Base64 bytes. Any missing piece or undecodable
 * signature yields false.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

final class ClidSignatureVerifier {

    /**
     * One Signature object serves every call. Each verify feeds one message and then verifies,
     * which resets the object for the next call.
     */
    private final Signature mSignature;

    public ClidSignatureVerifier(Context context) {
        try {
            final InputStream in = context.getAssets().open("public_key.der");
            DataInputStream din = new DataInputStream(in);
            // available() is taken as the full asset size, and readFully then reads exactly that
            // many bytes.
            final byte[] bytes = new byte[din.available()];
            din.readFully(bytes);
            din.close();

            final X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);

            final KeyFactory factory = KeyFactory.getInstance("RSA");
            final PublicKey publicKey = factory.generatePublic(spec);

            mSignature = Signature.getInstance("MD5WithRSA");
            mSignature.initVerify(publicKey);
        } catch (InvalidKeySpecException e) {
            throw new AssertionError(e);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (IOException e) {
            throw new AssertionError(e);
        } catch (InvalidKeyException e) {
            throw new AssertionError(e);
        }
    }

    public boolean verify(Intent intent) {
        final Uri uri = intent.getData();
        return uri != null && verify(uri);
    }

    public boolean verify(Uri uri) {
        final String fragment = uri.getFragment();
        // The signed message is everything between the scheme's colon and the '#'. The fragment
        // after '#' is the signature.
        return fragment != null && verify(uri.getSchemeSpecificPart(), fragment);
    }

    public boolean verify(String message, String signature) {
        try {
            final byte[] msfBytes = message.getBytes("UTF8");
            final byte[] signatureBytes = Base64.decode(signature, Base64.URL_SAFE | Base64.NO_WRAP);
            return verify(msfBytes, signatureBytes);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public boolean verify(byte[] message, byte[] signature) {
        try {
            mSignature.update(message);
            return mSignature.verify(signature);
        } catch (SignatureException e) {
            return false;
        }
    }
}
