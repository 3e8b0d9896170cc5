/*
 * Holds one Gson-mapped Bluetooth setting, bt_class, which stays 2 when the JSON omits the key
 * because Gson runs the implicit constructor; clone makes a shallow copy.
 */
package ex.dev.tool.ringcontrol.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BluetoothEntity implements Cloneable{

    public int getBt_class() {
        return bt_class;
    }

    public void setBt_class(int bt_class) {
        this.bt_class = bt_class;
    }


    @Expose
    @SerializedName("bt_class")
    private int bt_class = 2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
