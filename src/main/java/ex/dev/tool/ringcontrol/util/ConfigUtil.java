/*
 * Reads RingControl.json from a RingControl folder in external storage into a
 * RingControlCfgEntity, and derives from it the revision and the paths for silent auto-update of
 * the config and RFU files. The admin_password line is cut from the text before lenient Gson
 * parsing, and its value is put back on the entity afterward. Each getter reads and parses the
 * file again. An unmounted storage, a missing file or a failed parse gives null, which the getters
 * turn into 0 or SilentUpdateUtil.SKIP.
 */
package ex.dev.tool.ringcontrol.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

public class ConfigUtil {
    public static final String TAG = "ConfigUtil";

    /**
     * Holds the result of the most recent read, or null after a failed one; each call overwrites
     * it.
     */
    private static RingControlCfgEntity ringControlEntity;
    /**
     * The password that excludeAdmin takes out of the text during the current read.
     */
    private static String strAdminPassword;

    public static RingControlCfgEntity getRingControlJsonFile(Context context) {
        String externalStorageState = Environment.getExternalStorageState();
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "Failed to MEDIA_MOUNTED");
            return null;
        }

        // check file path
        String strSubFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingControl";
        File subFolderfile = new File(strSubFolderPath);
        // A missing folder is created and added to MediaStore; the open below then fails because
        // the file is not there yet, and null is returned.
        if (!subFolderfile.exists()) {
            subFolderfile.mkdirs();
            mediaScanFolder(context, "/RingControl");
        }

        String strTxtFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingControl/RingControl.json";
        FileInputStream fis;
        try {
            DebugUtil.Log(TAG, "ringcontrol_path : " + strTxtFilePath);
            // Opening the stream only proves that the file can be opened; the text itself is read
            // separately through TextUtils.readFile.
            fis = new FileInputStream(strTxtFilePath);
        } catch (Exception e) {
            DebugUtil.Log(TAG, "ringcontrol.json file exception");
            return null;
        }

        Gson gson = new Gson();
        String strInput = TextUtils.readFile(strTxtFilePath).trim();
        // Cleared first so that a password from an earlier read never carries over to this one.
        strAdminPassword = null;
        strInput = excludeAdmin(strInput);
        JsonReader reader = new JsonReader(new StringReader(strInput));
        // Lenient mode accepts text that is not strict JSON, such as unquoted names or end-of-line
        // comments.
        reader.setLenient(true);
        try {
            ringControlEntity = gson.fromJson(reader, RingControlCfgEntity.class);
            ringControlEntity.getRingControlEntity().setAdmin_password(strAdminPassword);
        } catch (Exception e) {
            e.printStackTrace();
            // the stream below is still closed, and null returned
            ringControlEntity = null;
        }

        try {
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed close also returns null, even after a successful parse.
            return null;
        }

        return ringControlEntity;
    }

    /**
     * Splits the text on newline-tab pairs, keeps every piece without admin_password and joins
     * them back with the same pair. From each dropped piece it takes the quoted token containing
     * PMSQR001 as the password, and the password stays null if no token matches. Only lines that
     * start with a tab split apart. A line indented with spaces stays joined to the piece before
     * it, and is dropped along with that piece if the piece holds admin_password.
     */
    private static String excludeAdmin(String strParse) {
        StringBuffer strBuffer = new StringBuffer();

        String[] strNodes = strParse.split("\n\t");
        for (String strNode : strNodes) {
            if(strNode.contains("admin_password")) {
                // "admin_password": "PMSQR001", -> PMSQR001
                String[] strAdmins = strNode.split("\"");
                for(String strAdmin: strAdmins) {
                    if(strAdmin.contains("PMSQR001")) {
                        strAdminPassword = strAdmin;
                        Log.d(TAG, "parse admin_password");
                    }
                }
            } else {
                strBuffer.append(strNode + "\n\t");
            }
        }

        return  strBuffer.toString();
    }

    /**
     * Parses the file again on each call; returns 0 when the file can't be read or parsed.
     */
    public static int getRingControlRevision(Context context) {
        RingControlCfgEntity ringControlJsonFile = getRingControlJsonFile(context);

        if (ringControlJsonFile == null) {
            return 0;
        }

        return ringControlJsonFile.getRevision();
    }


    /**
     * This function return the path of RingControl config file which executed for auto update.
     * null -> Error
     * SilentUpdateUtil.SKIP -> skip update as config file is missing or its auto update flag is off
     * "absolutepath" -> path for auto update config file
     */
    public static String getAutoUpdateConfigFile(Context context) {
        RingControlCfgEntity ringControlJsonFile = getRingControlJsonFile(context);
        if (ringControlJsonFile == null) {
            return SilentUpdateUtil.SKIP;
        }

        // A flag of 0 skips the update; any other value enables it.
        if (ringControlJsonFile.getRingControlEntity().getRingscanner_json_autoupdate() == 0) {
            return SilentUpdateUtil.SKIP;
        }

        String targetPath;

        String strTxtFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingControl/RingControl.json";
        File file = new File(strTxtFilePath);
        // The path returned is that of the file just parsed.
        if (file.exists()) {
            targetPath = strTxtFilePath;
        } else {
            return null;
        }

        return targetPath;
    }


    /**
     * This function return the path of RFU file which executed for auto update.
     * null -> Error
     * SilentUpdateUtil.SKIP -> skip update as config file is missing or its auto update flag is off
     * "absolutepath" -> path for auto update RFU
     */
    public static String getAutoUpdateRFUFile(Context context) {

        RingControlCfgEntity ringControlJsonFile = getRingControlJsonFile(context);
        if (ringControlJsonFile == null) {
            return SilentUpdateUtil.SKIP;
        }

        if (ringControlJsonFile.getRingControlEntity().getRfu_autoupdate() == 0) {
            return SilentUpdateUtil.SKIP;
        }

        String targetPath;
        // An enabled update with no rfu_path returns null as an error, not SKIP.
        if (ringControlJsonFile.getRingControlEntity().getRfu_path() == null || ringControlJsonFile.getRingControlEntity().getRfu_path().isEmpty()) {
            return null;
        }

        String rootStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = ringControlJsonFile.getRingControlEntity().getRfu_path();
        // Only the last segment of rfu_path counts, and the file is looked for in the RingControl
        // folder: "fw/ring.rfu" gives <storage>/RingControl/ring.rfu.
        String[] fileNameSplitted = fileName.split("/");
        targetPath = rootStoragePath + "/RingControl/" + fileNameSplitted[fileNameSplitted.length - 1];

        File file = new File(targetPath);
        if (file.exists()) {
            return targetPath;
        } else {
            return null;
        }

    }

    /**
     * Adds a folder row to MediaStore's external files table by a direct insert, with strSubFolder
     * appended to the storage root, so it must begin with a slash, as in "/RingControl". The
     * modified time is given in seconds, as MediaStore stores it.
     */
    public static void mediaScanFolder(Context context, String strSubFolder) {
        Log.d(TAG, "mediaScanFolder : " + strSubFolder);

        Uri uri = MediaStore.Files.getContentUri("external");
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DATA, rootPath + strSubFolder);
        contentValues.put("format", 12289); // MTP format: association (folder)
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(uri, contentValues);
    }
}
