package ex.dev.tool.ringcontrol.util.cryption;

import android.app.Activity;

public class CryptUtil {
    public final static String DECRYPT_MAGIC_NUMBER = "PMSQR001";
    public final static int DECRPYT_TOTAL_MIN_SIZE = 52;

    public static String getDecryptionResult(Activity context, String encrptedString){
        RSACrypt crypt = new RSACrypt(context);
        String decryptedMagicNumber = getMagicNumber(encrptedString);

        if(decryptedMagicNumber == null || !decryptedMagicNumber.equalsIgnoreCase(DECRYPT_MAGIC_NUMBER)){

            return null;
        }

        return crypt.getDecryptedResultFromString(encrptedString.substring(decryptedMagicNumber.length()));
    }

    private static String getMagicNumber(String encrptedString){
        if(encrptedString.length() < 8)
            return null;

        return encrptedString.substring(0, 8);
    }

    public static boolean checkDecrption(String barcodeString){
        if(getMagicNumber(barcodeString) == null){
            return false;
        }
        if(!getMagicNumber(barcodeString).equalsIgnoreCase(DECRYPT_MAGIC_NUMBER)){
            return false;
        }
        if(barcodeString.length() >= DECRPYT_TOTAL_MIN_SIZE){
            return true;
        }else{
            return false;
        }
    }
}
