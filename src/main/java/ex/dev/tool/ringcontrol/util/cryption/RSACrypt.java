/*
 * Decrypts scanned code text whose first 44 characters are a Base64 RSA-encrypted random block and
 * whose remainder is text shifted by that block. The constructor loads the "private_key" asset
 * through PrivateKeyReader and sets up one decrypting RSA/ECB/PKCS1Padding cipher from the "BC"
 * provider. Both public methods reuse that cipher through the private decrypt overloads and finish
 * with decodeLeftShiftedAscii. If setup fails before the cipher is created, it stays null and
 * every decrypt returns null.
 */
package ex.dev.tool.ringcontrol.util.cryption;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Base64;

import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACrypt {
    private final String TAG = RSACrypt.class.getSimpleName();

    private final String FILE_NAME_PRIVATE_KEY = "private_key";
    private final int MAX_SIZE_ENCRYPTED_DATA = 1218;

    private Activity activity;

    /**
     * Shared by every call; doFinal returns the cipher to its initialized state, so it can decrypt
     * again without another init.
     */
    private Cipher cipher;

    /**
     * Class for Cipher with private key
     *
     * @param context
     */
    public RSACrypt(Activity context) {
        activity = context;
        // The boolean result is ignored here; a failed setup shows up later as null results.
        createCipher();
    }

    /**
     * Create cipher with a private key
     *
     * @return true if the cipher was initialized
     */
    private boolean createCipher() {
        AssetManager assetManager = activity.getAssets();
        InputStream inputStream = null;
        PrivateKey pk = null;

        try {
            inputStream = assetManager.open(FILE_NAME_PRIVATE_KEY);
            pk = PrivateKeyReader.getPrivateKey(inputStream);
            inputStream.close();
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, pk);
        } catch (IOException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "IOException >> open() " + FILE_NAME_PRIVATE_KEY);
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "NoSuchAlgorithmException >> Cipher.getInstance()");
            return false;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "NoSuchPaddingException >> Cipher.getInstance()");
            return false;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "NoSuchProviderException >> Cipher.getInstance()");
            return false;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            DebugUtil.Log(TAG, "InvalidKeyException >> Cipher.init()");
            return false;
        }

        return true;
    }

    /**
     * encrypted string -> decrypted string
     *
     * @param qrString: Encrypted string
     * @return Decrypted string
     */
    public String getDecryptedResultFromString(String qrString) {
        if (qrString == null) {
            return null;
        }
        // A string of exactly 44 characters passes and gives an empty result, since the shifted
        // part is empty.
        if (qrString.isEmpty() || (qrString.length() < 44)) {
            return null;
        }

        //QR Code String: Encyption Key + Encrypted data
        String decryptedRandomBlockStr = decrypt(qrString.substring(0, 44));
        if (decryptedRandomBlockStr == null) {
            return null;
        }
        DebugUtil.Log(TAG, "RB.length= " + decryptedRandomBlockStr.length());

        // Characters from index 44 on are the shifted text, and each one is unshifted using the
        // decrypted block.
        return decodeLeftShiftedAscii(decryptedRandomBlockStr, qrString.substring(44));
    }

    /**
     * encrypted byte array -> decrypted string
     *
     * @param qrString: Encrypted string
     * @return Decrypted string
     */
    public String getDecryptedResultFromByteArray(String qrString) {
        if (qrString == null || qrString.length() < 44) {
            return null;
        }
        // The split is on bytes in the platform default charset rather than on characters, so for
        // ASCII input it matches getDecryptedResultFromString. The remainder is turned back into a
        // String with the same charset.
        byte[] qrBytes = qrString.getBytes();
        byte[] encryptionKeyBytes = new byte[44];
        byte[] encryptedDataBytes = new byte[qrBytes.length - 44];

        System.arraycopy(qrBytes, 0, encryptionKeyBytes, 0, 44);
        System.arraycopy(qrBytes, 44, encryptedDataBytes, 0, encryptedDataBytes.length);

        // The byte[] overload Base64-decodes these 44 bytes before RSA decryption.
        byte[] decryptedRandomBlockBytes = decrypt(encryptionKeyBytes);
        if (decryptedRandomBlockBytes == null) {
            return null;
        }
        DebugUtil.Log(TAG, "RB.length= " + decryptedRandomBlockBytes.length);

        String decryptedRandomBlockString = new String(decryptedRandomBlockBytes);

        return decodeLeftShiftedAscii(decryptedRandomBlockString, new String(encryptedDataBytes));
    }

    /**
     * String encrypted -> String decrypted
     *
     * @param encrypted
     * @return decrypted string, or null on failure
     */
    private String decrypt(String encrypted) {
        // Null means the cipher was never created or doFinal reported a block-size or padding
        // error. The plaintext is built with the platform default charset.
        if (cipher == null) return null;
        try {
            byte[] encryptedByteArray = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] decryptedByteArray = cipher.doFinal(encryptedByteArray);
            return new String(decryptedByteArray);
        } catch (IllegalBlockSizeException e) {
            DebugUtil.Log(TAG, "IllegalBlockSizeException >> cipher.doFinal()");
            return null;
        } catch (BadPaddingException e) {
            DebugUtil.Log(TAG, "BadPaddingException >> cipher.doFinal()");
            return null;
        }
    }

    /**
     * byte array encrypted -> byte array decrypted
     *
     * @param encrypted
     * @return decrypted bytes, or null on failure
     */
    private byte[] decrypt(byte[] encrypted) {
        if (cipher == null) return null;
        try {
            return cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        } catch (IllegalBlockSizeException e) {
            DebugUtil.Log(TAG, "IllegalBlockSizeException >> cipher.doFinal()");
            return null;
        } catch (BadPaddingException e) {
            DebugUtil.Log(TAG, "BadPaddingException >> cipher.doFinal()");
            return null;
        }
    }

    /**
     * Decoded by "Decode Left-Shifted ASCII (DLSA)"
     *
     * @param decryptedRandomBlockString: random block used as shift key
     * @param leftShiftedAscii: output of Left-Shifted ASCII
     * @return decoded string
     */
    private String decodeLeftShiftedAscii(String decryptedRandomBlockString, String leftShiftedAscii) {
        String rbaStr = "";

        int j = 0;
        int RB_Ascii_value;
        int plaintext_Ascii_value;
        int RB_Ascii_character_max = 127;
        int subtract_value;

        // Each output char is the input char minus a shift taken from the random block: the block
        // char's value minus 32. The code cycles through block positions 0 to 20, so the block
        // must be at least 21 characters long or codePointAt throws. Example: input 'A' (65) with
        // block char '%' (37) gives shift 5 and output '<' (60).
        for (int i = 0; i < leftShiftedAscii.length(); i++) {
            RB_Ascii_value = (int) decryptedRandomBlockString.codePointAt(j) - 32;
            j++;
            j = j % 21;                                       // 0 ~ 20

            plaintext_Ascii_value = (int) leftShiftedAscii.codePointAt(i);
            subtract_value = plaintext_Ascii_value - RB_Ascii_value;

            // A negative difference wraps by adding 127. Example: input '(' (40) with block char
            // '~' (126) gives shift 94, and 40 - 94 = -54, so the output is 40 + 127 - 94 = 73,
            // which is 'I'.
            if (subtract_value < 0) {
                rbaStr += Character.toString((char) (plaintext_Ascii_value + RB_Ascii_character_max - RB_Ascii_value));
            } else {
                rbaStr += Character.toString((char) subtract_value);
            }
        }

        return rbaStr;
    }
}
