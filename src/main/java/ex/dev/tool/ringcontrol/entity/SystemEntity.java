/*
 * Carries one set of the ring's system settings, mostly ints plus the prefix and suffix strings,
 * between RingControl.json, the ring and the settings screen. Gson fills the private fields
 * straight from the matching keys, the getters and setters read and replace them one at a time,
 * and clone gives a copy that can be changed without touching the source.
 */
package ex.dev.tool.ringcontrol.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the "system" section of RingControl.json, and the system settings read from
 * the ring by SystemActivity. On/off settings hold 1 or 0. A key missing from the JSON leaves 0,
 * or null for prefix and suffix.
 */
public class SystemEntity implements Cloneable{

    /**
     * Setters store whatever they are given, with no range or 0/1 check, so any validation is left
     * to the caller.
     */
    public int getTrigger_timeout() {
        return trigger_timeout;
    }

    public void setTrigger_timeout(int trigger_timeout) {
        this.trigger_timeout = trigger_timeout;
    }

    public int getSleep_timeout() {
        return sleep_timeout;
    }

    public void setSleep_timeout(int sleep_timeout) {
        this.sleep_timeout = sleep_timeout;
    }

    public int getTransmit_barcode_id() {
        return transmit_barcode_id;
    }

    public void setTransmit_barcode_id(int transmit_barcode_id) {
        this.transmit_barcode_id = transmit_barcode_id;
    }

    /**
     * Unlike the int getters, this can return null, and concatenating it would then insert the
     * text "null".
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getTerminator() {
        return terminator;
    }

    public void setTerminator(int terminator) {
        this.terminator = terminator;
    }

    public int getCenter_window() {
        return center_window;
    }

    public void setCenter_window(int center_window) {
        this.center_window = center_window;
    }

    public int getCenter_window_tolerance() {
        return center_window_tolerance;
    }

    public void setCenter_window_tolerance(int center_window_tolerance) {
        this.center_window_tolerance = center_window_tolerance;
    }

    public int getInverse_barcode() {
        return inverse_barcode;
    }

    public void setInverse_barcode(int inverse_barcode) {
        this.inverse_barcode = inverse_barcode;
    }

    public int getHid_inter_char_delay() {
        return hid_inter_char_delay;
    }

    public void setHid_inter_char_delay(int hid_inter_char_delay) {
        this.hid_inter_char_delay = hid_inter_char_delay;
    }

    public int getBatch_mode() {
        return batch_mode;
    }

    public void setBatch_mode(int batch_mode) {
        this.batch_mode = batch_mode;
    }

    public int getDeep_sleep_mode() {
        return deep_sleep_mode;
    }

    public void setDeep_sleep_mode(int deep_sleep_mode) {
        this.deep_sleep_mode = deep_sleep_mode;
    }

    public int getConnect_alert() {
        return connect_alert;
    }

    public void setConnect_alert(int connect_alert) {
        this.connect_alert = connect_alert;
    }

    public int getTrigger_mode() {
        return trigger_mode;
    }

    public void setTrigger_mode(int trigger_mode) {
        this.trigger_mode = trigger_mode;
    }

    public int getPoor_qual_1d() {
        return poor_qual_1d;
    }

    public void setPoor_qual_1d(int poor_qual_1d) {
        this.poor_qual_1d = poor_qual_1d;
    }

    public int getPoor_qual_pdf() {
        return poor_qual_pdf;
    }

    public void setPoor_qual_pdf(int poor_qual_pdf) {
        this.poor_qual_pdf = poor_qual_pdf;
    }

    public int getReading_tolerance() {
        return reading_tolerance;
    }

    public void setReading_tolerance(int reading_tolerance) {
        this.reading_tolerance = reading_tolerance;
    }

    public int getAimer() {
        return aimer;
    }

    public void setAimer(int aimer) {
        this.aimer = aimer;
    }

    public int getIllumination() {
        return illumination;
    }

    public void setIllumination(int illumination) {
        this.illumination = illumination;
    }

    public int getDelay_before_decoding() {
        return delay_before_decoding;
    }

    public void setDelay_before_decoding(int delay_before_decoding) {
        this.delay_before_decoding = delay_before_decoding;
    }

    public int getLock_special_barcode() {
        return lock_special_barcode;
    }

    public void setLock_special_barcode(int lock_special_barcode) {
        this.lock_special_barcode = lock_special_barcode;
    }


    @Expose
    @SerializedName("trigger_timeout")
    private int trigger_timeout;

    @Expose
    @SerializedName("sleep_timeout")
    private int sleep_timeout;

    @Expose
    @SerializedName("transmit_barcode_id")
    private int transmit_barcode_id;

    /**
     * prefix and suffix are the only reference fields; every other field is an int.
     */
    @Expose
    @SerializedName("prefix")
    private String prefix;

    @Expose
    @SerializedName("suffix")
    private String suffix;

    @Expose
    @SerializedName("terminator")
    private int terminator;

    @Expose
    @SerializedName("center_window")
    private int center_window;

    @Expose
    @SerializedName("center_window_tolerance")
    private int center_window_tolerance;

    @Expose
    @SerializedName("inverse_barcode")
    private int inverse_barcode;

    @Expose
    @SerializedName("hid_inter_char_delay")
    private int hid_inter_char_delay;

    @Expose
    @SerializedName("batch_mode")
    private int batch_mode;

    @Expose
    @SerializedName("deep_sleep_mode")
    private int deep_sleep_mode;

    @Expose
    @SerializedName("connect_alert")
    private int connect_alert;

    @Expose
    @SerializedName("trigger_mode")
    private int trigger_mode;

    @Expose
    @SerializedName("poor_qual_1d")
    private int poor_qual_1d;

    @Expose
    @SerializedName("poor_qual_pdf")
    private int poor_qual_pdf;

    @Expose
    @SerializedName("reading_tolerance")
    private int reading_tolerance;

    @Expose
    @SerializedName("aimer")
    private int aimer;

    @Expose
    @SerializedName("illumination")
    private int illumination;

    @Expose
    @SerializedName("delay_before_decoding")
    private int delay_before_decoding;

    @Expose
    @SerializedName("lock_special_barcode")
    private int lock_special_barcode;

    /**
     * Object.clone copies every field; the Strings are immutable, so the copy shares no state
     * that an edit could change.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the copy and the original share the same String objects, but setPrefix or
        // setSuffix on one replaces only its own reference; callers cast the result back to
        // SystemEntity.
        return super.clone();
    }
}
