/*
 * Holds the single argument of a ring call in one of four typed slots, chosen by the constructor.
 * The slots a constructor does not use keep fixed defaults: -1 for the int fields, false, and
 * null.
 */
package ex.dev.tool.ringcontrol.bluetooth.dispatcher;

import ex.dev.sdk.ring.SymbologyValue;

public class Request {
    private int nValue;
    private boolean bValue;
    private String strValue;
    private int symbologyID;
    private SymbologyValue symbologyValue;

    /**
     * For example, new Request(5) sets nValue 5 and leaves symbologyID -1 and symbologyValue null.
     */
    public Request(int nValue) {
        this.nValue = nValue;
        this.bValue = false;
        this.strValue = null;
        this.symbologyID = -1;
        this.symbologyValue = null;
    }

    /**
     * Nothing records which constructor built the object, so the reader must know which slot the
     * call uses. An int request of -1 and this form both give nValue -1.
     */
    public Request(boolean bValue) {
        this.nValue = -1;
        this.bValue = bValue;
        this.strValue = null;
        this.symbologyID = -1;
        this.symbologyValue = null;
    }

    public Request(String strValue) {
        this.nValue = -1;
        this.bValue = false;
        this.strValue = strValue;
        this.symbologyID = -1;
        this.symbologyValue = null;
    }

    /**
     * The only constructor that fills two slots: a symbology id together with its value.
     */
    public Request(int id, SymbologyValue value) {
        this.nValue = -1;
        this.bValue = false;
        this.strValue = null;
        this.symbologyID = id;
        this.symbologyValue = value;
    }

    public int getnValue() {
        return nValue;
    }

    public void setnValue(int nValue) {
        this.nValue = nValue;
    }

    public boolean isbValue() {
        return bValue;
    }

    public void setbValue(boolean bValue) {
        this.bValue = bValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public int getSymbologyID() {
        return symbologyID;
    }

    public void setSymbologyID(int symbologyID) {
        this.symbologyID = symbologyID;
    }

    public SymbologyValue getSymbologyValue() {
        return symbologyValue;
    }

    public void setSymbologyValue(SymbologyValue symbologyValue) {
        this.symbologyValue = symbologyValue;
    }
}
