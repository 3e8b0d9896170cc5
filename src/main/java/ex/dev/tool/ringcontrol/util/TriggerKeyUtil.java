/*
 * Reads and rewrites the device's key-remapping entries through a KeyManager to switch the scan
 * trigger keys on or off. getScanTriggerKeyList picks out every entry whose defined symbol
 * contains "SCAN". isTriggerActivation checks the current converted symbols of those entries, and
 * setTriggerActivation rewrites the same entries and hands them back to the KeyManager. All three
 * methods share the one KeyManager made in the constructor, and each call fetches fresh entries
 * from it, so no entry state is kept between calls.
 */
package ex.dev.tool.ringcontrol.util;

import android.util.Log;

import device.common.HiJackData;
import device.sdk.KeyManager;

import java.util.ArrayList;

public class TriggerKeyUtil {
    private final String TAG = "TriggerKeyUtil";
    /**
     * Created once per instance; every read and write in this class goes through it.
     */
    private KeyManager mKeyManager;

    /**
     * Three values let callers tell "no scan keys found" (TRIGGER_NONE) apart from scan keys that
     * are present but remapped away (TRIGGER_DEACTIVATE).
     */
    public enum TriggerState {
        TRIGGER_NONE,
        TRIGGER_ACTIVATE,
        TRIGGER_DEACTIVATE
    }

    public TriggerKeyUtil() {
        mKeyManager = new KeyManager();
    }

    /**
     * Returns TRIGGER_NONE when the list is null (the read failed) or empty. Otherwise it returns
     * TRIGGER_ACTIVATE if at least one converted symbol contains "SCAN", else TRIGGER_DEACTIVATE.
     * For example, if the KeyManager returns the entries as setTriggerActivation(false) last wrote
     * them, every converted symbol is "NoAction", so the result is TRIGGER_DEACTIVATE.
     */
    public TriggerState isTriggerActivation() {

        Log.e(TAG, "isTriggerActivation +++");

        TriggerState isActivation = TriggerState.TRIGGER_NONE;
        ArrayList<HiJackData> triggerHijackDataList = getScanTriggerKeyList();

        Log.e(TAG, "isTriggerActivation triggerHijackDataList : " + triggerHijackDataList);

        if (triggerHijackDataList == null || triggerHijackDataList.size() == 0) {
            return isActivation;
        }

        Log.e(TAG, "isTriggerActivation triggerHijackDataList size : " + triggerHijackDataList.size());

        // active as soon as any scan key is still mapped to a scan symbol
        for (HiJackData triggerHiJackData : triggerHijackDataList) {

            Log.e(TAG, "isTriggerActivation getConvertSymbol : " + triggerHiJackData.getConvertSymbol());

            String str = triggerHiJackData.getConvertSymbol();
            if (str.contains("SCAN")) {
                return TriggerState.TRIGGER_ACTIVATE;
            }
        }
        return TriggerState.TRIGGER_DEACTIVATE;
    }

    /**
     * With true, each scan entry's defined key code and symbol are copied into its converted
     * fields. With false, the entry converts to key code 0 and symbol "NoAction". In both cases
     * the app-launch and broadcast fields are cleared. Nothing is written if the entries cannot be
     * read.
     */
    public void setTriggerActivation(boolean isSetActivationFlag) {

        //get scan trigger keys
        ArrayList<HiJackData> scanTriggerKeyList = getScanTriggerKeyList();
        if (scanTriggerKeyList == null) {
            return;
        }
        // Only the filtered scan entries are passed to setAllHiJackData below, not the full array
        // that was read.
        HiJackData[] allHiJackData = scanTriggerKeyList.toArray(new HiJackData[scanTriggerKeyList.size()]);
        if (allHiJackData == null || allHiJackData.length == 0) {
            return;
        }

        for (HiJackData hijackdata : allHiJackData) {

            Log.d(TAG,"Define : "+hijackdata.getDefineSymbol());

            //restore the defined key or map it to no action
            if(isSetActivationFlag){
                hijackdata.setFlag(2);
                hijackdata.setConvertKeyCode(hijackdata.getDefineKeyCode());                    //convert key code
                hijackdata.setConvertSymbol(hijackdata.getDefineSymbol());                      //convert symbol
                hijackdata.setActivityNameOfExecuteApp("");                                     //activity name
                hijackdata.setPackageNameOfExecuteApp("");                                      //package name
                hijackdata.setBroadcastKey(0);                                                  //broadcast key
                hijackdata.setCustomBroadcastIntent("");                                        //custom intent for broadcast
            }else{
                hijackdata.setFlag(2);
                hijackdata.setConvertKeyCode(0);                                              //convert key code
                hijackdata.setConvertSymbol("NoAction");                                             //convert symbol
                hijackdata.setActivityNameOfExecuteApp("");                                   //activity name
                hijackdata.setPackageNameOfExecuteApp("");                                    //package name
                hijackdata.setBroadcastKey(0);                                                //broadcast key
                hijackdata.setCustomBroadcastIntent("");                                      //custom intent for broadcast
            }
        }
        // A failed write is only printed, and the caller gets no signal that the change was not
        // applied.
        try {
            mKeyManager.setAllHiJackData(allHiJackData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the KeyManager gives no array or throws, and an empty list when no entry
     * matches, so callers must handle both. The match is a case-sensitive substring test, so
     * "SCAN" anywhere in the defined symbol counts but lowercase "scan" does not.
     */
    public ArrayList<HiJackData> getScanTriggerKeyList() {

        Log.e(TAG, "getScanTriggerKeyList ++++ ");
        ArrayList<HiJackData> triggerHijackDataList = new ArrayList<HiJackData>();
        try {
            HiJackData[] allHiJackData = mKeyManager.getAllHiJackData();
            Log.e(TAG, "getScanTriggerKeyList hiJackDataList : " + allHiJackData);
            if (allHiJackData == null) {
                return null;
            }

            Log.e(TAG, "getScanTriggerKeyList hiJackDataList size : " + allHiJackData.length);

            for (HiJackData hiJackData : allHiJackData) {

                Log.e(TAG, "getScanTriggerKeyList hiJackData : " + hiJackData.getDefineSymbol());

                if (hiJackData.getDefineSymbol().contains("SCAN")) {
                    Log.e(TAG, "getScanTriggerKeyList SCAN CONTAINS  ");
                    triggerHijackDataList.add(hiJackData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return triggerHijackDataList;
    }
}
