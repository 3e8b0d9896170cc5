/*
 * Turns a Base64 text stream into an RSA PrivateKey. The stream is read fully into a string and
 * Base64-decoded. The bytes then go through PKCS1Util.decodePKCS1, and the resulting spec is
 * handed to an RSA KeyFactory. Each caught failure is logged and yields null instead of an
 * exception.
 */
package ex.dev.tool.ringcontrol.util.cryption;

import android.util.Base64;

import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

public class PrivateKeyReader {

    private static final String TAG = "PrivateKeyReader";
    /**
     * Used only as the read buffer length; the stream may be of any size.
     */
    private static final int SIZE_PRIVATE_KEY = 32;
    private static final int BITS_PRIVATE_KEY = 8 * SIZE_PRIVATE_KEY;

    /**
     * The caller keeps ownership of the stream; it is read to the end but not closed here.
     */
    public static PrivateKey getPrivateKey(InputStream stream) {
        //read stream to String
        String keyStr = convertStreamToString(stream);

        //convert String to byte[]
        byte[] keyBytes = Base64.decode(keyStr, Base64.DEFAULT);

        //convert byte[] to PrivateKey
        PrivateKey key = null;
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            key = kf.generatePrivate(PKCS1Util.decodePKCS1(keyBytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "NoSuchAlgorithmException >> KeyFactory.getInstance()");
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "InvalidKeySpecException >> KeyFactory.generatePrivate()");
        } catch (IOException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "IOException >> PKCS1Util.decodePKCS1()");
        }


        return key;
    }

    /**
     * Reads in 32-byte chunks until read returns -1, so a 1000-byte stream takes 32 reads of data
     * and one final read that returns -1. The bytes become a String in the platform default
     * charset, which suits ASCII Base64 text. Returns null on an IOException.
     */
    private static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int bytesRead;
        byte[] data = new byte[SIZE_PRIVATE_KEY];
        int totalBytesRead = 0;

        try {
            while ((bytesRead = is.read(data, 0, data.length)) != -1) {
                baos.write(data, 0, bytesRead);
                totalBytesRead += bytesRead;
            }
            DebugUtil.Log(TAG, String.format("%d bytes read from stream", totalBytesRead));
            baos.flush();
            return baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
