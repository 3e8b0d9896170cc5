/*
 * Builds, once per process, a fixed catalogue of scanner setting barcodes. Each entry pairs a
 * title from a string-array resource and a type tag with an ordered list of SpecialBarcodeItem
 * options, and each option pairs a display label with the barcode data string for that choice.
 * getInstance stores the Context and creates the single cached instance, whose constructor fills
 * the list through makeSpecialBarcodeData. getSpecialBarcodeData then hands that same list to
 * callers. The Context must be set before construction, because the builder reads resources
 * through the static mContext.
 */
package ex.dev.tool.ringcontrol.menu.barcode;

import android.content.Context;

import ex.dev.tool.ringcontrol.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the catalogue in a list whose position i matches index i of special_barcode_setting_array,
 * because entries are appended in the same order as the titles they read.
 */
public class SpecialBarcodeData {

    /**
     * The cached instance that getInstance returns on every call after the first.
     */
    private static SpecialBarcodeData mSpecialBarcodeInstance;
    /**
     * Set only on the first getInstance call, so the Context passed on any later call is ignored.
     * The constructor reads resources through this field rather than taking a parameter.
     */
    private static Context mContext;

    /**
     * Type tags stored on each SpecialBarcodeIdentifier and read back through getType. This class
     * only assigns them: NORMAL for most entries, and one of the other values for the trigger
     * timeout, auto scan, center window, delay decoding and terminator entries.
     */
    public static final int NORMAL = 0;
    public static final int AUTO_SCAN = 1;
    public static final int CENTER_WINDOW = 2;
    public static final int TERMINATOR = 3;
    public static final int TRIGGER_TIMEOUT = 4;
    public static final int DELAY_DECODING = 5;

    /**
     * Holds the entries in display order. getSpecialBarcodeData returns this same list object, so
     * a change made by one caller is seen by every later caller.
     */
    private ArrayList<SpecialBarcodeIdentifier> mSpecialBarcodeData = new ArrayList<>();

    /**
     * Creates the catalogue lazily. The first call stores its context and builds the catalogue, so
     * a first call with one context and a second with another both return the catalogue built from
     * the first context's resources.
     */
    public static SpecialBarcodeData getInstance(Context context){
        if (mSpecialBarcodeInstance == null){
            // The context must be stored before the constructor runs, since makeSpecialBarcodeData
            // calls getResources on mContext. Swapping these two lines would dereference a null
            // context on the first call.
            mContext = context;
            mSpecialBarcodeInstance = new SpecialBarcodeData();
        }
        return mSpecialBarcodeInstance;
    }

    /**
     * Public, but it depends on mContext having been set by an earlier getInstance call; before
     * that, mContext is null when resources are loaded. Each direct call builds a separate
     * catalogue that is not cached.
     */
    public SpecialBarcodeData() {
        mSpecialBarcodeData.clear();
        // Appends thirty entries, which use title indices 0 through 29.
        makeSpecialBarcodeData();
    }

    /**
     * Appends one SpecialBarcodeIdentifier per setting in a fixed order. The single identifier
     * variable is reassigned for each entry, which works because each one is added to the list
     * before the next assignment. special_barcode_setting_array must hold at least 30 strings,
     * terminator_array at least 6 and batch_mode_array at least 4; otherwise an
     * ArrayIndexOutOfBoundsException stops construction.
     */
    private void makeSpecialBarcodeData() {
        // Beep Volume Level
        SpecialBarcodeIdentifier identifier;
        // Looking titles up by index ties each entry to a resource position. Inserting an entry
        // anywhere but the end means shifting the resource array to match, or titles will no
        // longer fit their options.
        String[] settingTitles = mContext.getResources().getStringArray(R.array.special_barcode_setting_array);
        /**
         * Beep Volume Level
         * - example for display - Mute
         * - example for barcode data - *{SYSBEPVOL00}*
         */
        identifier = new SpecialBarcodeIdentifier(
                // Beep Volume Level
                settingTitles[0],
                // Normal
                NORMAL,
                // Mute
                new SpecialBarcodeItem("Mute", "*{SYSBEPVOL00}*"),
                // Low
                new SpecialBarcodeItem("Low", "*{SYSBEPVOL01}*"),
                // Middle
                new SpecialBarcodeItem("Middle", "*{SYSBEPVOL02}*"),
                // High
                new SpecialBarcodeItem("High", "*{SYSBEPVOL03}*")
        );
        // Options appear in the order they are passed. Here the two-digit suffix of each data
        // string counts up from 00 with the option's position, so Mute carries 00 and High carries
        // 03.
        mSpecialBarcodeData.add(identifier);

        // Bluetooth Disconnect Message
        identifier = new SpecialBarcodeIdentifier(
                // Bluetooth Disconnect Message
                settingTitles[1],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{BTHDISMSG00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{BTHDISMSG01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Power On Beep Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Power On Beep Enable/Disable
                settingTitles[2],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSBEPPWR00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSBEPPWR01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Good Decode Beep Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Good Decode Beep Enable/Disable
                settingTitles[3],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSBEPSUC00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSBEPSUC01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Bad Decode Beep Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Bad Decode Beep Enable/Disable
                settingTitles[4],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSBEPFAI00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSBEPFAI01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Good Decode Led Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Good Decode Led Enable/Disable
                settingTitles[5],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSLEDSUC00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSLEDSUC01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Bad Decode Led Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Bad Decode Led Enable/Disable
                settingTitles[6],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSLEDFAI00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSLEDFAI01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Bluetooth Power Class
        identifier = new SpecialBarcodeIdentifier(
                // Bluetooth Power Class
                settingTitles[7],
                // Normal
                NORMAL,
                // Class 1
                new SpecialBarcodeItem("Class 1", "*{BTHPWRCLS01}*"),
                // Class 2
                new SpecialBarcodeItem("Class 2", "*{BTHPWRCLS02}*")
        );
        // Unlike most entries, these suffixes start at 01 and follow the class number in the label
        // rather than the position.
        mSpecialBarcodeData.add(identifier);

        // Bluetooth Profile
        identifier = new SpecialBarcodeIdentifier(
                // Bluetooth Profile
                settingTitles[8],
                // Normal
                NORMAL,
                // SPP
                new SpecialBarcodeItem("SPP", "*{BTHPARPRF00}*"),
                // HID
                new SpecialBarcodeItem("HID", "*{BTHPARPRF01}*"),
                // HID LE
                new SpecialBarcodeItem("HID LE", "*{BTHPARPRF02}*")
        );
        // Three options, with suffixes 00 to 02 following position.
        mSpecialBarcodeData.add(identifier);

        // Software Trigger Interpolate Delay Time : 1 sec ~ 10 sec
        identifier = new SpecialBarcodeIdentifier(
                // Software Trigger Interpolate Delay Time
                settingTitles[9],
                // Trigger Timeout
                TRIGGER_TIMEOUT,
                // 1 sec
                new SpecialBarcodeItem("1 sec", "*{SCATRITIO00}*"),
                // 2 sec
                new SpecialBarcodeItem("2 sec", "*{SCATRITIO01}*"),
                // 3 sec
                new SpecialBarcodeItem("3 sec", "*{SCATRITIO02}*"),
                // 4 sec
                new SpecialBarcodeItem("4 sec", "*{SCATRITIO03}*"),
                // 5 sec
                new SpecialBarcodeItem("5 sec", "*{SCATRITIO04}*"),
                // 6 sec
                new SpecialBarcodeItem("6 sec", "*{SCATRITIO05}*"),
                // 7 sec
                new SpecialBarcodeItem("7 sec", "*{SCATRITIO06}*"),
                // 8 sec
                new SpecialBarcodeItem("8 sec", "*{SCATRITIO07}*"),
                // 9 sec
                new SpecialBarcodeItem("9 sec", "*{SCATRITIO08}*"),
                // 10 sec
                new SpecialBarcodeItem("10 sec", "*{SCATRITIO09}*")
        );
        // Labels run from 1 to 10 seconds while suffixes run from 00 to 09, so the suffix is the
        // label's seconds minus one; "5 sec" carries 04.
        mSpecialBarcodeData.add(identifier);

        // Automatic scan Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Automatic scan Enable/Disable
                settingTitles[10],
                // Auto Scan
                AUTO_SCAN,
                //Disable
                new SpecialBarcodeItem("Disable", "*{SCAAUT###00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SCAAUT###01}*")
        );
        // Tagged AUTO_SCAN instead of NORMAL, so code reading getType can handle this entry apart
        // from the plain toggles.
        mSpecialBarcodeData.add(identifier);

        // Inverse Barcode
        identifier = new SpecialBarcodeIdentifier(
                // Inverse Barcode
                settingTitles[11],
                // Normal
                NORMAL,
                // Inverse None
                new SpecialBarcodeItem("Inverse Off", "*{SCAINVMOD00}*"),
                // Inverse
                new SpecialBarcodeItem("Inverse Only", "*{SCAINVMOD01}*"),
                // Auto Detect
                new SpecialBarcodeItem("Inverse AutoDetect", "*{SCAINVMOD02}*")
        );
        // Three options with suffixes 00 to 02, in position order.
        mSpecialBarcodeData.add(identifier);

        // Center Decoding
        identifier = new SpecialBarcodeIdentifier(
                // Center Decoding
                settingTitles[12],
                // Center Window
                CENTER_WINDOW,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SCACENWIN00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SCACENWIN01}*")
        );
        // Tagged CENTER_WINDOW, the only entry with that type.
        mSpecialBarcodeData.add(identifier);

        // Scanning Mode
        identifier = new SpecialBarcodeIdentifier(
                // Scanning Mode
                settingTitles[13],
                // Normal
                NORMAL,
                // Normal
                new SpecialBarcodeItem("Normal", "*{SCATRGMOD00}*"),
                // Enhanced Scan
                new SpecialBarcodeItem("Enhanced", "*{SCATRGMOD01}*"),
                // Mobile Phone Reading
                new SpecialBarcodeItem("Mobile Phone Read", "*{SCATRGMOD02}*")
        );
        // Position order again: Normal is 00 and Mobile Phone Read is 02.
        mSpecialBarcodeData.add(identifier);

        // Decode One D
        identifier = new SpecialBarcodeIdentifier(
                // Decode One D
                settingTitles[14],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SCAPRQONE00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SCAPRQONE01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Decode PDF
        identifier = new SpecialBarcodeIdentifier(
                // Decode PDF
                settingTitles[15],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SCAPRQPDF00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SCAPRQPDF01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Decoding Security
        identifier = new SpecialBarcodeIdentifier(
                // Decoding Security
                settingTitles[16],
                // Normal
                NORMAL,
                // Very High
                new SpecialBarcodeItem("Very High", "*{SCADECSEC00}*"),
                // High
                new SpecialBarcodeItem("High", "*{SCADECSEC01}*"),
                // Medium
                new SpecialBarcodeItem("Medium", "*{SCADECSEC02}*"),
                // Low
                new SpecialBarcodeItem("Low", "*{SCADECSEC03}*")
        );
        // Labels descend from Very High to Low while suffixes ascend from 00 to 03, so the highest
        // setting carries the lowest suffix.
        mSpecialBarcodeData.add(identifier);

        // Aimer Mode Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Aimer Mode Enable/Disable
                settingTitles[17],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SCAAIMMOD00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SCAAIMMOD01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Low Duty Mode Enable/Disable
        identifier = new SpecialBarcodeIdentifier(
                // Low Duty Mode Enable/Disable
                settingTitles[18],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SCALEDMOD00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SCALEDMOD01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Aimer Mode Time Setting
        identifier = new SpecialBarcodeIdentifier(
                // Aimer Mode Time Setting
                settingTitles[19],
                // Delay Decoding
                DELAY_DECODING,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SCAAIMDLY00}*"),
                // 0.2 sec
                new SpecialBarcodeItem("0.2 sec", "*{SCAAIMDLY02}*"),
                // 0.4 sec
                new SpecialBarcodeItem("0.4 sec", "*{SCAAIMDLY04}*"),
                // 0.6 sec
                new SpecialBarcodeItem("0.6 sec", "*{SCAAIMDLY06}*"),
                // 0.8 sec
                new SpecialBarcodeItem("0.8 sec", "*{SCAAIMDLY08}*"),
                // 1.0 sec
                new SpecialBarcodeItem("1.0 sec", "*{SCAAIMDLY10}*"),
                // 1.5 sec
                new SpecialBarcodeItem("1.5 sec", "*{SCAAIMDLY15}*"),
                // 2.0 sec
                new SpecialBarcodeItem("2.0 sec", "*{SCAAIMDLY20}*"),
                // 2.5 sec
                new SpecialBarcodeItem("2.5 sec", "*{SCAAIMDLY25}*"),
                // 3.0 sec
                new SpecialBarcodeItem("3.0 sec", "*{SCAAIMDLY30}*"),
                // 3.5 sec
                new SpecialBarcodeItem("3.5 sec", "*{SCAAIMDLY35}*"),
                // 4.0 sec
                new SpecialBarcodeItem("4.0 sec", "*{SCAAIMDLY40}*")
        );
        // Twelve options. After "Disable" at 00, the suffix follows the label's digits rather than
        // the position: "0.2 sec" carries 02, "1.5 sec" carries 15 and "4.0 sec" carries 40.
        mSpecialBarcodeData.add(identifier);

        // Barcode Prefix Start/Enter
        identifier = new SpecialBarcodeIdentifier(
                // Barcode Prefix Start/Enter
                settingTitles[20],
                // Normal
                NORMAL,
                // Start enter prefix
                new SpecialBarcodeItem("Start enter prefix", "*{DATPRE####S}*"),
                // End enter prefix
                new SpecialBarcodeItem("End enter prefix", "*{DATPRE####F}*")
        );
        // The prefix, suffix and special code entries each offer a start and an end barcode for
        // the same setting. The two strings differ only in the final S or F.
        mSpecialBarcodeData.add(identifier);

        // Barcode Suffix Start/Enter
        identifier = new SpecialBarcodeIdentifier(
                // Barcode Suffix Start/Enter
                settingTitles[21],
                // Normal
                NORMAL,
                // Start enter suffix
                new SpecialBarcodeItem("Start enter suffix", "*{DATSUF####S}*"),
                // End enter suffix
                new SpecialBarcodeItem("End enter suffix", "*{DATSUF####F}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Special Code Start/Enter
        identifier = new SpecialBarcodeIdentifier(
                // Special Code Start/Enter
                settingTitles[22],
                // Normal
                NORMAL,
                // Start enter character
                new SpecialBarcodeItem("Start enter character", "*{DATGSR####S}*"),
                // End enter character
                new SpecialBarcodeItem("End enter character", "*{DATGSR####F}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Barcode Terminator, option names come from the terminator_array resource
        String[] terminate = mContext.getResources().getStringArray(R.array.terminator_array);
        // Option labels come from terminator_array indices 0 to 5 and so follow the resource's
        // locale, while the data strings stay fixed. The label at index n goes with suffix 0n.
        identifier = new SpecialBarcodeIdentifier(
                // Barcode Terminator
                settingTitles[23],
                // Terminator
                TERMINATOR,
                new SpecialBarcodeItem(terminate[0], "*{DATTER###00}*"),
                new SpecialBarcodeItem(terminate[1], "*{DATTER###01}*"),
                new SpecialBarcodeItem(terminate[2], "*{DATTER###02}*"),
                new SpecialBarcodeItem(terminate[3], "*{DATTER###03}*"),
                new SpecialBarcodeItem(terminate[4], "*{DATTER###04}*"),
                new SpecialBarcodeItem(terminate[5], "*{DATTER###05}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Batch Mode, option names come from the batch_mode_array resource
        String[] batchMode = mContext.getResources().getStringArray(R.array.batch_mode_array);
        // Same pattern: batch_mode_array indices 0 to 3 are paired with suffixes 00 to 03.
        identifier = new SpecialBarcodeIdentifier(
                // Batch Mode
                settingTitles[24],
                // Normal
                NORMAL,
                new SpecialBarcodeItem(batchMode[0], "*{SYSBCHMOD00}*"),
                new SpecialBarcodeItem(batchMode[1], "*{SYSBCHMOD01}*"),
                new SpecialBarcodeItem(batchMode[2], "*{SYSBCHMOD02}*"),
                new SpecialBarcodeItem(batchMode[3], "*{SYSBCHMOD03}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Standard Batch Start/Stop
        identifier = new SpecialBarcodeIdentifier(
                // Standard Batch Start/Stop
                settingTitles[25],
                // Normal
                NORMAL,
                // Start Standard Batch
                new SpecialBarcodeItem("Standard Batch Start", "*{SYSSTDBCH#S}*"),
                // Stop Standard Batch
                new SpecialBarcodeItem("Standard Batch Stop (Send)", "*{SYSSTDBCH#F}*")
        );
        // The start and stop strings again differ only in a final S or F.
        mSpecialBarcodeData.add(identifier);

        // Clear Standard Batch
        identifier = new SpecialBarcodeIdentifier(
                // Clear Standard Batch
                settingTitles[26],
                // Normal
                NORMAL,
                // Clear Standard Batch
                new SpecialBarcodeItem("", "*{SYSBCHCLE00}*")
        );
        // A single option with an empty label, so this entry offers just one barcode rather than a
        // choice.
        mSpecialBarcodeData.add(identifier);

        // Deep Sleep
        identifier = new SpecialBarcodeIdentifier(
                // Deep Sleep
                settingTitles[27],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSDEPSLP00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSDEPSLP01}*")
        );
        mSpecialBarcodeData.add(identifier);

        // Factory Default
        identifier = new SpecialBarcodeIdentifier(
                // Factory Default
                settingTitles[28],
                // Normal
                NORMAL,
                // Set Default
                new SpecialBarcodeItem("Factory Default", "*{SYSFACDEF##}*")
        );
        // Also a single option, and its data string has no numeric suffix.
        mSpecialBarcodeData.add(identifier);

        // Save Log
        identifier = new SpecialBarcodeIdentifier(
                // Save Log
                settingTitles[29],
                // Normal
                NORMAL,
                // Disable
                new SpecialBarcodeItem("Disable", "*{SYSSAVLOG00}*"),
                // Enable
                new SpecialBarcodeItem("Enable", "*{SYSSAVLOG01}*")
        );
        // Last entry, title index 29; the list now holds thirty identifiers.
        mSpecialBarcodeData.add(identifier);
    }

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing SpecialBarcodeData.
     * The varargs items are copied into a fresh ArrayList, so the order in which items were passed
     * is the order getSpecialBarcodeItems returns.
     */
    public class SpecialBarcodeIdentifier{

        private String title;
        /**
         * One of the enclosing class's type constants; setType accepts any int without checking.
         */
        private int type;
        private ArrayList<SpecialBarcodeItem> specialBarcodeItems;

        /**
         * When called with no items, the result is an empty list, not null.
         */
        public SpecialBarcodeIdentifier(String title, int type, SpecialBarcodeItem... items){

            this.title = title;
            this.type = type;

            specialBarcodeItems = new ArrayList<>();
            // Collections.addAll appends the array elements in index order.
            Collections.addAll(specialBarcodeItems, items);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Returns the internal list itself, so adding or removing items through it changes this
         * entry for every holder of the singleton.
         */
        public ArrayList<SpecialBarcodeItem> getSpecialBarcodeItems() {
            return specialBarcodeItems;
        }

        /**
         * Replaces the list by reference, so later changes to the passed list show through this
         * entry.
         */
        public void setSpecialBarcodeItems(ArrayList<SpecialBarcodeItem> specialBarcodeItems) {
            this.specialBarcodeItems = specialBarcodeItems;
        }
    }

    /**
     * Returns the shared list, not a copy; every caller of getInstance sees the same entries.
     */
    public ArrayList<SpecialBarcodeIdentifier> getSpecialBarcodeData() {
        return mSpecialBarcodeData;
    }
}
