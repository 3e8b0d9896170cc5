/*
 * Models the ring-control configuration as a Gson-mapped tree: a top-level object with a revision
 * number and sections named ringcontrol, system, bluetooth, notification and symbologies. Creating
 * it needs an Android Context because the ringcontrol section is seeded from stored preferences,
 * eight keys each read with a fixed fallback, while the other four sections start null and are
 * filled through their setters. The inner RingControlEntity adds four settings that preferences
 * never touch. setRingControlEntityWedgeInitialize later re-reads the same eight preferences into
 * the existing section, so preference changes reach the config without rebuilding it.
 */
package ex.dev.tool.ringcontrol.entity;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import java.io.Serializable;

public class RingControlCfgEntity implements Serializable {


    /**
     * Only the ringcontrol section is built here, so getSystem, getBluetooth, getNotification and
     * getSymbologies return null until a setter or deserialization supplies them; the context is
     * used during construction and is not stored in any field.
     */
    public RingControlCfgEntity(Context context) {
            this.ringControlEntity = new RingControlEntity(context);
        }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public RingControlEntity getRingControlEntity() {
        return ringControlEntity;
    }

    public SystemEntity getSystem() {
        return system;
    }

    public void setSystem(SystemEntity system) {
        this.system = system;
    }

    public BluetoothEntity getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(BluetoothEntity bluetooth) {
        this.bluetooth = bluetooth;
    }

    public NotificationEntity getNotification() {
        return notification;
    }

    public void setNotification(NotificationEntity notification) {
        this.notification = notification;
    }

    public SymbologiesEntity getSymbologies() {
        return symbologies;
    }

    public void setSymbologies(SymbologiesEntity symbologies) {
        this.symbologies = symbologies;
    }

    public void setRingControlEntity(RingControlEntity ringControlEntity) {
        this.ringControlEntity = ringControlEntity;
    }

    /**
     * Created by the constructor, but the setter can replace it with null or with an entity made
     * by another config, whose hidden outer reference then still points to that other config;
     * setRingControlEntityWedgeInitialize writes through this field.
     */
    @Expose
    @SerializedName("ringcontrol")
    private RingControlEntity ringControlEntity;

    /**
     * Null until set; the setters store the reference they are given, so the caller and this
     * config share the same section object.
     */
    @Expose
    @SerializedName("system")
    private SystemEntity system;

    /**
     * Starts at 0 and nothing in this class changes it, so any increment must come from callers
     * through setRevision.
     */
    @Expose
    @SerializedName("revision")
    private int revision = 0;

    @Expose
    @SerializedName("bluetooth")
    private BluetoothEntity bluetooth;

    @Expose
    @SerializedName("notification")
    private NotificationEntity notification;

    @Expose
    @SerializedName("symbologies")
    private SymbologiesEntity symbologies;







    /**
     * Non-static inner class, so every instance needs an enclosing RingControlCfgEntity (created
     * as outer.new RingControlEntity(context)) and keeps a hidden reference to it; Java
     * serialization of an instance therefore also writes the enclosing config.
     */
    public class RingControlEntity implements Serializable {

        /**
         * Fills the eight preference-backed fields and leaves the autoupdate, rfu_path and
         * admin_password fields at their initializers. The key and fallback pairs here must match
         * those in setRingControlEntityWedgeInitialize, or a new entity and a reinitialized one
         * would disagree.
         */
        public RingControlEntity(Context context) {
            // Each read fetches PreferenceUtil.getInstance(context) again; the second argument is
            // the fallback handed to the preference lookup, 2 for the result type.
            this.result_type = PreferenceUtil.getInstance(context).getIntPreference("RESULT_TYPE",2);
            this.intent_action = PreferenceUtil.getInstance(context).getStringPreference("INTENT_ACTION","device.scanner.EVENT");
            this.intent_category = PreferenceUtil.getInstance(context).getStringPreference("INTENT_CATEGORY","android.intent.category.DEFAULT");
            this.intent_extra_decode_value = PreferenceUtil.getInstance(context).getStringPreference("INTENT_DECODE","EXTRA_EVENT_DECODE_VALUE");
            this.intent_extra_decode_byte_value = PreferenceUtil.getInstance(context).getStringPreference("INTENT_DECODE_BYTE","EXTRA_EVENT_BYTES_VALUE");
            // The preference key INTENT_SOURCE feeds intent_extra_event_source, which the
            // accessors expose as getIntent_extra_source_of_scanner; key, field and accessor names
            // all differ, so trace this value by the field name.
            this.intent_extra_event_source = PreferenceUtil.getInstance(context).getStringPreference("INTENT_SOURCE","EXTRA_EVENT_SOURCE");
            this.result_charset = PreferenceUtil.getInstance(context).getStringPreference("RESULT_CHARSET","UTF-8");
            this.disconnection_timeout = PreferenceUtil.getInstance(context).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT",RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);

        }

        public int getRingscanner_json_autoupdate() {
            return ringscanner_json_autoupdate;
        }

        public void setRingscanner_json_autoupdate(int ringscanner_json_autoupdate) {
            this.ringscanner_json_autoupdate = ringscanner_json_autoupdate;
        }

        public int getRfu_autoupdate() {
            return rfu_autoupdate;
        }

        public void setRfu_autoupdate(int rfu_autoupdate) {
            this.rfu_autoupdate = rfu_autoupdate;
        }

        public String getRfu_path() {
            return rfu_path;
        }

        public void setRfu_path(String rfu_path) {
            this.rfu_path = rfu_path;
        }

        @Expose
        @SerializedName("admin_password")
        private String admin_password = "";



        public int getResult_type() {
            return result_type;
        }

        public void setResult_type(int result_type) {
            this.result_type = result_type;
        }

        public String getIntent_action() {
            return intent_action;
        }

        public void setIntent_action(String intent_action) {
            this.intent_action = intent_action;
        }

        public String getIntent_category() {
            return intent_category;
        }

        public void setIntent_category(String intent_category) {
            this.intent_category = intent_category;
        }

        public String getIntent_extra_decode_value() {
            return intent_extra_decode_value;
        }

        public void setIntent_extra_decode_value(String intent_extra_decode_value) {
            this.intent_extra_decode_value = intent_extra_decode_value;
        }

        public String getIntent_extra_decode_byte_value() {
            return intent_extra_decode_byte_value;
        }

        public void setIntent_extra_decode_byte_value(String intent_extra_decode_byte_value) {
            this.intent_extra_decode_byte_value = intent_extra_decode_byte_value;
        }

        public String getIntent_extra_source_of_scanner() {
            return intent_extra_event_source;
        }

        public void setIntent_extra_source_of_scanner(String intent_extra_event_source) {
            this.intent_extra_event_source = intent_extra_event_source;
        }

        public String getResult_charset() {
            return result_charset;
        }

        public void setResult_charset(String result_charset) {
            this.result_charset = result_charset;
        }

        public String getAdmin_password() {
            return admin_password;
        }

        public void setAdmin_password(String admin_password) {
            this.admin_password = admin_password;
        }

        public int getDisconnection_timeout() {
            return disconnection_timeout;
        }

        public void setDisconnection_timeout(int disconnection_timeout) {
            this.disconnection_timeout = disconnection_timeout;
        }

        /**
         * These three fields and admin_password come only from their initializers, setters or
         * JSON; neither preference reader writes them.
         */
        @Expose
        @SerializedName("ringscanner_json_autoupdate")
        private int ringscanner_json_autoupdate = 0;

        @Expose
        @SerializedName("rfu_autoupdate")
        private int rfu_autoupdate = 0;

        @Expose
        @SerializedName("rfu_path")
        private String rfu_path = "";

        /**
         * No initializer: the constructor sets this and the seven fields below from preferences,
         * and setRingControlEntityWedgeInitialize overwrites the same eight.
         */
        @Expose
        @SerializedName("result_type")
        private int result_type;

        @Expose
        @SerializedName("intent_action")
        private String intent_action;

        @Expose
        @SerializedName("intent_category")
        private String intent_category;

        @Expose
        @SerializedName("intent_extra_decode_value")
        private String intent_extra_decode_value;

        @Expose
        @SerializedName("intent_extra_decode_byte_value")
        private String intent_extra_decode_byte_value;

        @Expose
        @SerializedName("intent_extra_event_source")
        private String intent_extra_event_source;


        @Expose
        @SerializedName("result_charset")
        private String result_charset;

        @Expose
        @SerializedName("disconnection_timeout")
        private int disconnection_timeout;
    }


    /**
     * Rereads the wedge preferences into the existing ringcontrol object, so its enclosing
     * reference and its autoupdate, rfu and admin fields are kept. ringControlEntity must be
     * non-null.
     */
    public void setRingControlEntityWedgeInitialize(Context context) {
        // Writes the inner object's private fields directly, which Java allows from the enclosing
        // class; the shared instance is updated in place, so anyone already holding it from
        // getRingControlEntity sees the new values.
        this.ringControlEntity.result_type = PreferenceUtil.getInstance(context).getIntPreference("RESULT_TYPE",2);
        this.ringControlEntity.intent_action = PreferenceUtil.getInstance(context).getStringPreference("INTENT_ACTION","device.scanner.EVENT");
        this.ringControlEntity.intent_category = PreferenceUtil.getInstance(context).getStringPreference("INTENT_CATEGORY","android.intent.category.DEFAULT");
        this.ringControlEntity.intent_extra_decode_value = PreferenceUtil.getInstance(context).getStringPreference("INTENT_DECODE","EXTRA_EVENT_DECODE_VALUE");
        this.ringControlEntity.intent_extra_decode_byte_value = PreferenceUtil.getInstance(context).getStringPreference("INTENT_DECODE_BYTE","EXTRA_EVENT_BYTES_VALUE");
        this.ringControlEntity.intent_extra_event_source = PreferenceUtil.getInstance(context).getStringPreference("INTENT_SOURCE","EXTRA_EVENT_SOURCE");
        this.ringControlEntity.result_charset = PreferenceUtil.getInstance(context).getStringPreference("RESULT_CHARSET","UTF-8");
        this.ringControlEntity.disconnection_timeout = PreferenceUtil.getInstance(context).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT",RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);
    }

}
