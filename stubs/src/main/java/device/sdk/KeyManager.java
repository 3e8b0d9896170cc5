package device.sdk;

import device.common.HiJackData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the handheld's key-remap service. It holds one key table in memory, shared by every
 * KeyManager like the system service it replaces: the handheld's two scan trigger keys and its
 * volume keys (key codes here are made up). Rows are handed out as held, not copied, so a
 * caller's change to a row is in the table at once.
 */
public class KeyManager {

    private static final Map<Integer, HiJackData> sTable = new LinkedHashMap<>();

    static {
        put(new HiJackData(501, "LEFT_SCAN"));
        put(new HiJackData(502, "RIGHT_SCAN"));
        put(new HiJackData(24, "VOLUME_UP"));
        put(new HiJackData(25, "VOLUME_DOWN"));
    }

    public HiJackData[] getAllHiJackData() {
        synchronized (sTable) {
            return sTable.values().toArray(new HiJackData[0]);
        }
    }

    /**
     * Each given row replaces the row of the same defined key; rows not given stay as they are.
     */
    public void setAllHiJackData(HiJackData[] data) {
        for (HiJackData row : data) {
            put(row);
        }
    }

    private static void put(HiJackData row) {
        synchronized (sTable) {
            sTable.put(row.getDefineKeyCode(), row);
        }
    }
}
