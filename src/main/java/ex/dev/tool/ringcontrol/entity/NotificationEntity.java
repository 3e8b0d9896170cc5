/*
 * Holds one set of the ring's beep and LED settings as plain ints that Gson fills from JSON and
 * that clone can copy. Getters and setters pass values through unchanged, with no range check, so
 * a volume index outside beeper_volume_array is stored as given, and a key missing from the JSON
 * leaves 0.
 */
package ex.dev.tool.ringcontrol.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the "notification" section of RingControl.json, and the beep and LED settings
 * read from the ring by NotificationActivity. On/off settings hold 1 or 0; beeper_volume is the
 * index into beeper_volume_array.
 */
public class NotificationEntity implements Cloneable{

    public int getBeeper_enable() {
        return beeper_enable;
    }

    public void setBeeper_enable(int beeper_enable) {
        this.beeper_enable = beeper_enable;
    }

    public int getBeeper_volume() {
        return beeper_volume;
    }

    public void setBeeper_volume(int beeper_volume) {
        this.beeper_volume = beeper_volume;
    }

    public int getPower_up_beeps() {
        return power_up_beeps;
    }

    public void setPower_up_beeps(int power_up_beeps) {
        this.power_up_beeps = power_up_beeps;
    }

    public int getScan_success_beeps() {
        return scan_success_beeps;
    }

    public void setScan_success_beeps(int scan_success_beeps) {
        this.scan_success_beeps = scan_success_beeps;
    }

    public int getScan_fail_beeps() {
        return scan_fail_beeps;
    }

    public void setScan_fail_beeps(int scan_fail_beeps) {
        this.scan_fail_beeps = scan_fail_beeps;
    }

    public int getLed_enable() {
        return led_enable;
    }

    public void setLed_enable(int led_enable) {
        this.led_enable = led_enable;
    }

    public int getLed_success() {
        return led_success;
    }

    public void setLed_success(int led_success) {
        this.led_success = led_success;
    }

    public int getLed_fail() {
        return led_fail;
    }

    public void setLed_fail(int led_fail) {
        this.led_fail = led_fail;
    }


    @Expose
    @SerializedName("beeper_enable")
    private int beeper_enable;

    @Expose
    @SerializedName("beeper_volume")
    private int beeper_volume;

    @Expose
    @SerializedName("power_up_beeps")
    private int power_up_beeps;

    @Expose
    @SerializedName("scan_success_beeps")
    private int scan_success_beeps;

    @Expose
    @SerializedName("scan_fail_beeps")
    private int scan_fail_beeps;

    @Expose
    @SerializedName("led_enable")
    private int led_enable;

    @Expose
    @SerializedName("led_success")
    private int led_success;

    @Expose
    @SerializedName("led_fail")
    private int led_fail;

    /**
     * Object.clone copies every field, all of them ints, so the copy shares no state with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Callers cast the Object result back to NotificationEntity; implementing Cloneable is
        // what keeps Object.clone from throwing.
        return super.clone();
    }
}
