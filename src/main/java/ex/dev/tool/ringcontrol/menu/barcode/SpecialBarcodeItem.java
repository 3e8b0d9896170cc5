/*
 * Carries one setting option, a display label plus the barcode data string it stands for, and can
 * travel through an Android Parcel. writeToParcel writes the label and then the data, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package ex.dev.tool.ringcontrol.menu.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialBarcodeItem implements Parcelable {
    private String optionName;
    private String barcodeData;

    public SpecialBarcodeItem(String optionName, String barcodeData) {
        this.optionName = optionName;
        this.barcodeData = barcodeData;
    }

    /**
     * The reads must follow the write order in writeToParcel; swapping them would put the data
     * string into the label field.
     */
    protected SpecialBarcodeItem(Parcel in) {
        optionName = in.readString();
        barcodeData = in.readString();
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionName);
        dest.writeString(barcodeData);
    }

    @Override
    public int describeContents() {
        // Zero means the contents carry no file descriptors.
        return 0;
    }

    /**
     * Android reads this static CREATOR field to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<SpecialBarcodeItem> CREATOR = new Creator<SpecialBarcodeItem>() {
        @Override
        public SpecialBarcodeItem createFromParcel(Parcel in) {
            return new SpecialBarcodeItem(in);
        }

        @Override
        public SpecialBarcodeItem[] newArray(int size) {
            return new SpecialBarcodeItem[size];
        }
    };
}
