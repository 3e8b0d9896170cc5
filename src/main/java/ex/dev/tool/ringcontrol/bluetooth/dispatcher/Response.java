/*
 * Carries the outcome of a ring operation, tagged with the operation's code in ringInterface and
 * holding whichever result fields that operation produced. The six-argument constructor fills the
 * code plus the int, boolean, string, battery and symbology results. revision, symID and the
 * string list are filled only through setters, and the entity form carries only a SymValueEntity.
 */
package ex.dev.tool.ringcontrol.bluetooth.dispatcher;

import ex.dev.sdk.ring.BatteryInfo;
import ex.dev.sdk.ring.SymbologyValue;
import ex.dev.tool.ringcontrol.entity.SymValueEntity;

import java.util.List;

public class Response {
    /**
     * One of the RingInterface codes when built by the six-argument constructor.
     */
    int ringInterface;
    int nResult;
    boolean bResult;
    String strResult;
    int revision;
    int symID;
    /**
     * A multi-value string result, null unless setStrResults is called.
     */
    List<String> strResults;

    BatteryInfo batteryInfo;
    SymbologyValue symbologyValue;
    SymValueEntity symValueEntity;

    /**
     * strResults is set null explicitly; revision and symID stay 0 until their setters run.
     */
    public Response(int ringInterface, int nResult, boolean bResult, String strResult, BatteryInfo batteryInfo, SymbologyValue symbologyValue) {
        this.ringInterface = ringInterface;
        this.nResult = nResult;
        this.bResult = bResult;
        this.strResult = strResult;
        this.batteryInfo = batteryInfo;
        this.symbologyValue = symbologyValue;
        this.strResults = null;
    }

    /**
     * Only the entity is set. ringInterface stays 0, a value no RingInterface constant takes, and
     * every other field is 0, false or null.
     */
    public Response(SymValueEntity entity) {
        this.symValueEntity = entity;
    }

    public int getRingInterface() {
        return ringInterface;
    }

    public void setRingInterface(int ringInterface) {
        this.ringInterface = ringInterface;
    }

    public int getnResult() {
        return nResult;
    }

    public void setnResult(int nResult) {
        this.nResult = nResult;
    }

    public boolean isbResult() {
        return bResult;
    }

    public void setbResult(boolean bResult) {
        this.bResult = bResult;
    }

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public SymbologyValue getSymbologyValue() {
        return symbologyValue;
    }

    public void setSymbologyValue(SymbologyValue symbologyValue) {
        this.symbologyValue = symbologyValue;
    }

    public SymValueEntity getSymValueEntity() {
        return symValueEntity;
    }

    public void setSymValueEntity(SymValueEntity symValueEntity) {
        this.symValueEntity = symValueEntity;
    }

    public int getSymID() {
        return symID;
    }

    public void setSymID(int symID) {
        this.symID = symID;
    }

    public List<String> getStrResults() {
        return strResults;
    }

    public void setStrResults(List<String> strResults) {
        this.strResults = strResults;
    }
}
