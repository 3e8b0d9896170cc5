package ex.dev.tool.ringcontrol.constant;

import java.util.UUID;

public class RingConstant {

    public static final String HHRS01 = "HHRS01";
    public static final String PM5 = "PM5";
    public static final String DEFAULT = "Ring Scanner";

    public static final String DEVICE_MAC_PREFIX = "00:19:01";

    public static final int TERMINATOR_NONE = 0;
    public static final int TERMINATOR_CF = 1;
    public static final int TERMINATOR_LF = 2;
    public static final int TERMINATOR_CFLF = 3;
    public static final int TERMINATOR_TAB = 4;
    public static final int TERMINATOR_SPACE = 5;

    public static final String ACTION_REQUEST_PM5_STATE = "action.REQUEST_PM5_STATE";
    public static final String ACTION_RESPONSE_PM5_CONNECT_STATE = "action.RESPONSE_PM5_CONNECT_STATE";
    public static final String ACTION_RESPONSE_PM5_DISCONNECT_STATE = "action.RESPONSE_PM5_DISCONNECT_STATE";

    public static final String ACTION_REQUEST_PM5_DISCONNECT = "action.REQUEST_PM5_DISCONNECT";
    public static final String ACTION_REQUEST_RINGWEDGE_ALIVE = "action.REQUEST_RINGWEDGE_ALIVE";

    public static final String ACTION_RESPONSE_RS5100_DISCONNECT_STATE = "action.RESPONSE_RS5100_DISCONNECT_STATE";
    public static final String ACTION_RESPONSE_RS5100_CONNECT_STATE = "action.RESPONSE_RS5100_CONNECT_STATE";
    public static final String ACTION_RESPONSE_RINGWEDGE_FINISH = "action.RESPONSE_RINGWEDGE_FINISH";

    public static final String CUSTOM_DEFAULT_ACTION = "device.scanner.EVENT";
    public static final String CUSTOM_DEFAULT_CATEGORY = "android.intent.category.DEFAULT";
    public static final String CUSTOM_DEFAULT_EXTRA_SOURCE = "EXTRA_EVENT_SOURCE";
    public static final String CUSTOM_DEFAULT_EXTRA_SOURCE_VALUE = "dev.scanner.ring";
    public static final String CUSTOM_DEFAULT_EXTRA_DECODE_VALUE = "EXTRA_EVENT_DECODE_VALUE";
    public static final String CUSTOM_DEFAULT_EXTRA_DECODE_BYTE_VALUE = "EXTRA_EVENT_BYTES_VALUE";
    public static final String CUSTOM_DEFAULT_CHARSET = "UTF-8";

    public static final String SPP_MODE = "*{BTHPARPRF00}*";
    public static final String HID_MODE = "*{BTHPARPRF01}*";
    public static final String INVERSE_OFF_BARCODE = "*{SCAINVMOD00}*";

    public static final String PREFERENCE_APP_FIRST = "PREFERENCE_APP_FIRST";
    public static final String PREFERENCE_NEED_WELCOME = "PREFERENCE_NEED_WELCOME";
    public static final String PREFERENCE_POINTMOBILE = "PREFERENCE_POINTMOBILE";
    public static final String PREFERENCE_BATCH_START = "PREFERENCE_BATCH_START";

    public static final int REQUEST_ENABLE_BT = 200;
    public static final int REQUEST_ENABLE_GPS = 201;

    public static final boolean DISCONNECT_MINUTE_TEST = false; // TEST MODE

    public static final int BATTERY_TEMP_LIMIT = 0;
    public static final int BATTERY_LEVEL_LIMIT = 20;

    public static final int DEFAULT_BT_DISCONNECTION_TIMEOUT = 0;

    public static final UUID UPGRADE_SERVICE_UUID = UUID.fromString("ae5d1e47-5c13-43a0-8635-82ad38a1381f");
    public static final UUID SECURE_UPGRADE_SERVICE_UUID = UUID.fromString("c7261110-f425-447a-a1bd-9d7246768bd8");
    public static final UUID UPGRADE_CHARACTERISTIC_CONTROL_POINT_UUID = UUID.fromString("a3dd50bf-f7a7-4e99-838e-570a086c661b");
    public static final UUID UPGRADE_CHARACTERISTIC_DATA_UUID = UUID.fromString("a2e86c7a-d961-4091-b74f-2409e72efe26");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //battery
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    //device information
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER_UUID = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    public static final UUID SYSTEM_ID_UUID = UUID.fromString("00002A23-0000-1000-8000-00805f9b34fb");

    //ADMIN PW
    public static final String DEFAULT_ADMIN_PW = "PMSQR001CSkolarodi15ObF2CZ8nykDarKh7hrVdHnc2ScW8qFA=A\u0005Q\u0006";

    public static final String AUTOUPDATE_RINGCONTROL_FILE = "/RingControl/RingControl.json";
    /* ================================ LOGGER =========================================== */
    public static final String RINGCONTROL_FOLDER = "/RingControl";
    public static final String ROOT_LOG_FOLDER = RINGCONTROL_FOLDER + "/Log";
}
