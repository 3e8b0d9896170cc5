/*
 * Recognizes barcode text that opens with the 8-character marker and unwraps it. checkDecryption
 * accepts a string only when the marker matches, ignoring case, and the string is at least 52
 * characters long. getDecryptionResult strips the marker and passes the rest to RSACrypt, and
 * gives null when the marker is absent.
 */
package ex.dev.tool.ringcontrol.util.cryption;

import android.app.Activity;

public class CryptUtil {
    public final static String DECRYPT_MAGIC_NUMBER = "PMSQR001";
    public final static int DECRYPT_TOTAL_MIN_SIZE = 52;

    public static String getDecryptionResult(Activity context, String encryptedString){
        RSACrypt crypt = new RSACrypt(context);
        String decryptedMagicNumber = getMagicNumber(encryptedString);

        if(decryptedMagicNumber == null || !decryptedMagicNumber.equalsIgnoreCase(DECRYPT_MAGIC_NUMBER)){

            return null;
        }

        // The marker matched, so its length is 8 and the remainder starts at index 8; a
        // 60-character input hands on 52 characters.
        return crypt.getDecryptedResultFromString(encryptedString.substring(decryptedMagicNumber.length()));
    }

    private static String getMagicNumber(String encryptedString){
        if(encryptedString.length() < 8)
            return null;

        return encryptedString.substring(0, 8);
    }

    public static boolean checkDecryption(String barcodeString){
        if(getMagicNumber(barcodeString) == null){
            return false;
        }
        if(!getMagicNumber(barcodeString).equalsIgnoreCase(DECRYPT_MAGIC_NUMBER)){
            return false;
        }
        if(barcodeString.length() >= DECRYPT_TOTAL_MIN_SIZE){
            return true;
        }else{
            return false;
        }
    }
}
