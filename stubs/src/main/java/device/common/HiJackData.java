package device.common;

/**
 * Stand-in for the handheld's HiJackData: one row of its key-remap table. A row is defined by a
 * key (code and symbol) and says what that key is converted to; a new row converts the key to
 * itself.
 */
public class HiJackData {

    private final int defineKeyCode;
    private final String defineSymbol;
    private int flag;
    private int convertKeyCode;
    private String convertSymbol;
    private String activityNameOfExecuteApp = "";
    private String packageNameOfExecuteApp = "";
    private int broadcastKey;
    private String customBroadcastIntent = "";

    public HiJackData(int defineKeyCode, String defineSymbol) {
        this.defineKeyCode = defineKeyCode;
        this.defineSymbol = defineSymbol;
        this.convertKeyCode = defineKeyCode;
        this.convertSymbol = defineSymbol;
    }

    public int getDefineKeyCode() {
        return defineKeyCode;
    }

    public String getDefineSymbol() {
        return defineSymbol;
    }

    public String getConvertSymbol() {
        return convertSymbol;
    }

    public void setConvertSymbol(String convertSymbol) {
        this.convertSymbol = convertSymbol;
    }

    public void setConvertKeyCode(int convertKeyCode) {
        this.convertKeyCode = convertKeyCode;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setActivityNameOfExecuteApp(String activityName) {
        this.activityNameOfExecuteApp = activityName;
    }

    public void setPackageNameOfExecuteApp(String packageName) {
        this.packageNameOfExecuteApp = packageName;
    }

    public void setBroadcastKey(int broadcastKey) {
        this.broadcastKey = broadcastKey;
    }

    public void setCustomBroadcastIntent(String customBroadcastIntent) {
        this.customBroadcastIntent = customBroadcastIntent;
    }
}
