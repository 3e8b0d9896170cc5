/*
 * Integer codes that name each ring operation, such as the ringInterface tag of a Response. Every
 * value here is distinct and none is zero or negative, so they can be switched on, and the default
 * 0 of an unset field matches none. A new code must avoid every value already listed, because
 * numbers are not assigned in declaration order.
 */
package ex.dev.tool.ringcontrol.bluetooth.dispatcher;

public interface RingInterface {
    int GET_BATTERY_INFO = 1;
    int GET_DEVICE_NAME = 2;

    int SET_BEEP_VOLUME = 3;
    int GET_BEEP_VOLUME = 4;

    int SET_PROTOCOL_TIME = 5;

    int END_FIND_DEVICE = 6;

    int SET_START_BATCH_MODE = 7;
    int SET_SEND_BATCH_DATA = 8;

    int SET_CHANGE_HID_MODE = 9;
    int GET_HOST_BT_MAC = 10;

    int GET_BATCH_MODE = 11;
    int SET_BATCH_MODE = 13;
    int GET_BATCH_COUNT = 14;

    /**
     * Declared after 13 and 14, a sign that the numbering skips around; check the whole list
     * before picking a value.
     */
    int SET_DEVICE_NAME = 12;

    /**
     * Five consecutive codes, 20 through 24, one per step of the find-device sequence.
     */
    int START_FIND_DEVICE_STEP1 = 20;
    int START_FIND_DEVICE_STEP2 = 21;
    int START_FIND_DEVICE_STEP3 = 22;
    int START_FIND_DEVICE_STEP4 = 23;
    int START_FIND_DEVICE_STEP5 = 24;

    int GET_SERIAL_NUMBER = 25;
    int GET_PART_NUMBER = 26;

    int GET_BEEP_ENABLE = 15;

    int GET_DEVICE_FW_VERSION = 27;
    int GET_BT_FW_VERSION = 28;
    int GET_SCANNER_FW_VERSION = 29;
    int UPDATE_MCU_MODE = 30;
    int UPDATE_BT_MODE = 31;
    int GET_CONFIG_REVISION = 32;
    int FACTORY_RESET = 33;

    int SET_SCAN_SUCCESS_BEEPS = 34;
    int SET_SCAN_FAIL_BEEPS = 35;
    int GET_SCAN_SUCCESS_BEEPS = 36;
    int GET_SCAN_FAIL_BEEPS = 37;

    int SET_BEEP_ENABLE_NOTI = 40;

    int SET_POWER_ON_NOTI = 41;
    int SET_LED_ENABLE_NOTI = 42;

    /********************  Bluetooth Settings ********************/
    int SET_TRIGGER_TIMEOUT = 55;
    /**
     * In this group the setters sit in 45 to 65 and the getters in 70 to 90, but pairs share no
     * fixed offset: trigger timeout is 55 and 70, sleep timeout 45 and 71.
     */
    int GET_TRIGGER_TIMEOUT = 70;

    int SET_SLEEP_TIMEOUT = 45;
    int GET_SLEEP_TIMEOUT = 71;

    int GET_TRANSMIT_BARCODEID = 72;
    int SET_TRANSMIT_BARCODEID = 46;

    int SET_SCAN_PREFIX = 47;
    int GET_SCAN_PREFIX = 73;

    int SET_SCAN_SUFFIX = 48;
    int GET_SCAN_SUFFIX = 74;

    int SET_SCAN_TERMINATOR = 49;
    int GET_SCAN_TERMINATOR = 75;

    int SET_SCAN_CENTER_WINDOW = 50;
    int GET_SCAN_CENTER_WINDOW = 76;

    int SET_SCAN_INVERSE_BARCODE = 51;
    int GET_SCAN_INVERSE_BARCODE = 77;

    int SET_BT_HID_INTER_DELAY = 52;
    int GET_BT_HID_INTER_DELAY = 78;

    int SET_DEEP_SLEEP_MODE = 53;
    int GET_DEEP_SLEEP_MODE = 79;

    int SET_BT_CONNECT_ALERT = 54;
    int GET_BT_CONNECT_ALERT = 80;

    int SET_SCAN_CENTER_WINDOW_TOLERANCE = 56;
    int GET_SCAN_CENTER_WINDOW_TOLERANCE = 81;

    int SET_TRIGGER_MODE = 57;
    int GET_TRIGGER_MODE = 82;

    int SET_POOR_1D = 58;
    int GET_POOR_1D = 83;

    int SET_POOR_PDF = 59;
    int GET_POOR_PDF = 84;

    int SET_READING_TOLERANCE = 60;
    int GET_READING_TOLERANCE = 85;

    int SET_AIMER = 61;
    int GET_AIMER = 86;

    int SET_ILLUMINATION = 62;
    int GET_ILLUMINATION = 87;

    int SET_DELAY_DECODING = 63;
    int GET_DELAY_DECODING = 88;

    int SET_LOCK_SPECIAL_BARCODE = 64;
    int GET_LOCK_SPECIAL_BARCODE = 89;

    int SET_BT_CLASS = 65;
    int GET_BT_CLASS = 90;

    /********************  LED & BEEP  ********************/
    int SET_SCAN_SUCCESS_LED = 200;
    /**
     * LED codes pair set and get as even then odd: 200/201 and 202/203.
     */
    int GET_SCAN_SUCCESS_LED = 201;

    int SET_SCAN_FAIL_LED = 202;
    int GET_SCAN_FAIL_LED = 203;

    /**
     * These two getters use the low values 16 and 17 despite sitting under LED & BEEP.
     */
    int GET_POWERON_BEEP = 16;
    int GET_LED_ENABLE = 17;

    int GET_BT_MAC_ADDRESS = 210;
    int GET_SCANNER_SN = 211;

    /**
     * A set/get pair at 100 and 101, in a range no other group uses.
     */
    int SET_SCAN_SYMBOLOGIES = 100;
    int GET_SCAN_SYMBOLOGIES = 101;
}
