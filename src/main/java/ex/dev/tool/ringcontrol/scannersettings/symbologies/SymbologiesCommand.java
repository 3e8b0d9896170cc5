/*
 * Reads and writes per-symbology scanner settings through a RingManager obtained in the
 * constructor, converting between the app's SymValueEntity records and the SDK's SymbologyValue.
 * Each send method starts from getTypeSymbologies, which fills the four shared fields (enable, id,
 * min, max). It then copies only the option fields that method handles and passes the value with a
 * fixed symbology number to setScanSymbologySetting, returning the manager's int result unchanged.
 * Each get method asks getScanSymbologySetting for the same number its send counterpart writes,
 * passes a null result straight back, and otherwise converts every field through
 * convertToSymValueEntity. The manager reference is the only state the methods share, and it is
 * set once at construction.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

import android.content.Context;
import android.util.Log;

import ex.dev.sdk.ring.RingManager;
import ex.dev.sdk.ring.SymbologyValue;
import ex.dev.tool.ringcontrol.entity.SymValueEntity;
import ex.dev.tool.ringcontrol.util.TextUtils;

/**
 * Keeps no cache of settings, so a get returns whatever getScanSymbologySetting gives at that
 * moment rather than anything an earlier send on this object remembered.
 */
public class SymbologiesCommand {
    /**
     * Assigned once in the constructor and used by every send and get; it is not final, so
     * reassigning it would redirect all later calls to another manager.
     */
    private RingManager mRingManager;
    /**
     * Log tag for the Log.d calls below; as an instance field, each object carries its own copy of
     * the same text.
     */
    private final String TAG = "SymbologiesCommand";
    /**
     * The Context is only handed to RingManager.getInstance; this object does not keep it.
     */
    public SymbologiesCommand(Context context){
        mRingManager = RingManager.getInstance(context);
    }

    /**
     * Must run first in every send method, because the symbology-specific setters only add to the
     * value built here. Fields set neither here nor by the caller keep whatever a new
     * SymbologyValue holds.
     */
    private SymbologyValue getTypeSymbologies(SymValueEntity symValueEntity){
        SymbologyValue symbologyValue = new SymbologyValue();
        // TextUtils.isEnable turns the entity's enable value into a boolean;
        // convertToSymValueEntity goes the other way and stores true as 1 and false as 0.
        symbologyValue.setEnable(TextUtils.isEnable(symValueEntity.getEnable()));
        // Only the first character of the id string is sent, so an id of "AB" goes out as 'A'. An
        // empty id throws StringIndexOutOfBoundsException and a null id throws
        // NullPointerException, both before the manager is called. On read-back the char becomes a
        // one-character string, so "AB" returns as "A".
        symbologyValue.setId(symValueEntity.getId().charAt(0));
        // Min and max are copied as given, with no check here that min is at most max; any range
        // rule is left to the manager.
        symbologyValue.setMin(symValueEntity.getMin());
        symbologyValue.setMax(symValueEntity.getMax());
        return symbologyValue;
    }
    //SetCode39 symbology configuration
    public int sendCode39(SymValueEntity symValueEntity) {
        // Shared fields come first, and the seven option setters that follow pass each entity
        // getter's value straight through without range or consistency checks.
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_start_stop_char(symValueEntity.getSend_start_stop_char());
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setFull_ascii(symValueEntity.getFull_ascii());
        symbologyValue.setAppend(symValueEntity.getAppend());
        // full_ascii and code32 are copied by this send method only, so every other symbology
        // sends them at the default of a new SymbologyValue.
        symbologyValue.setCode32(symValueEntity.getCode32());
        // inter_char_gaps is also copied only here, although convertToSymValueEntity reads it back
        // for every symbology.
        symbologyValue.setInter_char_gaps(symValueEntity.getInter_char_gaps());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        // Number 7 is the same number getCode39 reads, so a value written here is what getCode39
        // later converts. The int result is returned without being interpreted.
        int decodeOutput = mRingManager.setScanSymbologySetting(7, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODE93 -- : " +decodeOutput);
        return decodeOutput;
    }
    //Code EAN8 symbology configuration
    public int sendEan8(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        // The four addenda fields copied below are the same set that sendEan13, sendUpc_a and
        // sendUpc_e copy.
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setAddenda_required(symValueEntity.getAddenda_required());
        symbologyValue.setSend_addenda_separator(symValueEntity.getSend_addenda_separator());
        symbologyValue.setTwo_digit_addenda(symValueEntity.getTwo_digit_addenda());
        symbologyValue.setFive_digit_addenda(symValueEntity.getFive_digit_addenda());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        // Number 11 pairs with getEan8, and the manager's result is returned as is.
        int decodeOutput = mRingManager.setScanSymbologySetting(11, symbologyValue);
        Log.d("AAAA", "---- setScannerSymbologies RingManager.SYM_EAN8 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies the same fields as sendEan8 plus isbn_translate, and targets number 10, which
     * getEan13 reads.
     */
    public int sendEan13(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setAddenda_required(symValueEntity.getAddenda_required());
        symbologyValue.setSend_addenda_separator(symValueEntity.getSend_addenda_separator());
        symbologyValue.setTwo_digit_addenda(symValueEntity.getTwo_digit_addenda());
        symbologyValue.setFive_digit_addenda(symValueEntity.getFive_digit_addenda());
        // isbn_translate is copied by this send method only; for every other symbology it goes out
        // at its default.
        symbologyValue.setIsbn_translate(symValueEntity.getIsbn_translate());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(10, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_EAN13 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Besides the shared fields it copies only redundancy; the GS1 DataBar, straight 2 of 5,
     * Trioptic, Matrix 2 of 5 and China Post sends follow the same shape with a different number.
     */
    public int sendGs1_128(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        // Number 12 pairs with getGs1_128.
        int decodeOutput = mRingManager.setScanSymbologySetting(12, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_GS1128 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Same shape as sendGs1_128, targeting number 13, which getGs1_databar_14 reads.
     */
    public int sendGs1_databar_14(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(13, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_GS1_DATABAR_14 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Number 15 is used here while the expanded variant below uses 14, so the numbers do not
     * follow method order; check the matching get method when editing one.
     */
    public int sendGs1_databar_limited(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(15, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_GS1_DATABAR_LIMITED -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Number 14 pairs with getGs1_databar_expanded.
     */
    public int sendGs1_databar_expanded(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(14, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_GS1_DATABAR_EXPANDED -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies send_check_char but not redundancy, so redundancy goes out at the default of a new
     * SymbologyValue.
     */
    public int sendInterleaved2of5(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        // Number 17 pairs with getInterleaved2of5.
        int decodeOutput = mRingManager.setScanSymbologySetting(17, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_INTERLEAVED2OF5 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Adds send_system_char and convert_to_ean13, and each of them is copied by this send method
     * only.
     */
    public int sendUpc_a(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setSend_system_char(symValueEntity.getSend_system_char());
        symbologyValue.setAddenda_required(symValueEntity.getAddenda_required());
        symbologyValue.setSend_addenda_separator(symValueEntity.getSend_addenda_separator());
        symbologyValue.setTwo_digit_addenda(symValueEntity.getTwo_digit_addenda());
        symbologyValue.setFive_digit_addenda(symValueEntity.getFive_digit_addenda());
        symbologyValue.setConvert_to_ean13(symValueEntity.getConvert_to_ean13());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        // Number 29 is read back by the method named getUpca, not getUpc_a.
        int decodeOutput = mRingManager.setScanSymbologySetting(29, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_UPCA -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies nine option fields besides the shared four; expand, leading_zero and upc_e1_enable
     * are copied by no other send method.
     */
    public int sendUpc_e(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setExpand(symValueEntity.getExpand());
        symbologyValue.setLeading_zero(symValueEntity.getLeading_zero());
        symbologyValue.setAddenda_required(symValueEntity.getAddenda_required());
        symbologyValue.setSend_addenda_separator(symValueEntity.getSend_addenda_separator());
        symbologyValue.setTwo_digit_addenda(symValueEntity.getTwo_digit_addenda());
        symbologyValue.setFive_digit_addenda(symValueEntity.getFive_digit_addenda());
        symbologyValue.setUpc_e1_enable(symValueEntity.getUpc_e1_enable());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        // Number 30 pairs with getUpce.
        int decodeOutput = mRingManager.setScanSymbologySetting(30, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_UPCE -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies append and redundancy only; number 8 is read back by getCode93.
     */
    public int sendCode93(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setAppend(symValueEntity.getAppend());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(8, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODE93 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies append but not redundancy, unlike sendCode93 and sendCode128.
     */
    public int sendAztec(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setAppend(symValueEntity.getAppend());
        // Number 49 pairs with getAztec.
        int decodeOutput = mRingManager.setScanSymbologySetting(49, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_AZTEC -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * low_contrast is copied by this send method only.
     */
    public int sendDatamatrix(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setAppend(symValueEntity.getAppend());
        symbologyValue.setLow_contrast(symValueEntity.getLow_contrast());
        // Number 45 is read back by getDataMatrix, which is spelled with a capital M.
        int decodeOutput = mRingManager.setScanSymbologySetting(45, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_DATAMATRIX -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies start/stop and check-char options plus concatenation, and concatenation is copied
     * nowhere else.
     */
    public int sendCodabar(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_start_stop_char(symValueEntity.getSend_start_stop_char());
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setConcatenation(symValueEntity.getConcatenation());
        // Number 1 pairs with getCodabar.
        int decodeOutput = mRingManager.setScanSymbologySetting(1, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODABAR -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * no_quiet is copied by this send method only, next to append.
     */
    public int sendQrcode(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setAppend(symValueEntity.getAppend());
        symbologyValue.setNo_quiet(symValueEntity.getNo_quiet());
        // Number 47 pairs with getQrcode.
        int decodeOutput = mRingManager.setScanSymbologySetting(47, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_QRCODE -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * check_char_required is a separate field from send_check_char, and only this method copies
     * it.
     */
    public int sendCode11(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setCheck_char_required(symValueEntity.getCheck_char_required());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        // Number 5 pairs with getCode11.
        int decodeOutput = mRingManager.setScanSymbologySetting(5, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODE11 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies the same fields as sendCode93 but targets number 6, which getCode128 reads.
     */
    public int sendCode128(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setAppend(symValueEntity.getAppend());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(6, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODE128 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * upc_ean is copied by this send method only, and the field has the same name on both classes.
     */
    public int sendComposite(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setUpc_ean(symValueEntity.getUpc_ean());
        // Number 40 pairs with getComposite.
        int decodeOutput = mRingManager.setScanSymbologySetting(40, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_GS1_COMPOSITE -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * message_format is copied by this send method only.
     */
    public int sendMaxicode(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setMessage_format(symValueEntity.getMessage_format());
        // Number 46 pairs with getMaxicode.
        int decodeOutput = mRingManager.setScanSymbologySetting(46, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_MAXICODE -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends only the four shared fields, so every option field goes at its new-SymbologyValue
     * default; sendCodablock_a, sendCodablock_f, sendTlc39, sendIsbt, sendHanxin and sendDigimarc
     * do the same.
     */
    public int sendMicro_pdf417(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        // Number 44 pairs with getMicroPdf417.
        int decodeOutput = mRingManager.setScanSymbologySetting(44, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_MICROPDF417 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * macro_pdf417 is copied by this send method only.
     */
    public int sendPdf417(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setMacro_pdf417(symValueEntity.getMacro_pdf417());
        // Number 43 pairs with getPdf417.
        int decodeOutput = mRingManager.setScanSymbologySetting(43, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_PDF417 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies redundancy only and targets number 24, which getStraight2Of5IATA reads.
     */
    public int sendStraight2of5_iata(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(24, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_STRAIGHT2OF5_IATA -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends the shared fields only, to number 52, which getCodaBlockA reads.
     */
    public int sendCodablock_a(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        int decodeOutput = mRingManager.setScanSymbologySetting(52, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODABLOCK_A -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends the shared fields only, to number 53, which getCodaBlockF reads.
     */
    public int sendCodablock_f(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        int decodeOutput = mRingManager.setScanSymbologySetting(53, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CODABLOCK_F -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies send_check_char and redundancy, then targets number 21, which getMsi reads.
     */
    public int sendMsi(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(21, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_MSI -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends the shared fields only, to number 42, which getTlc39 reads.
     */
    public int sendTlc39(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        int decodeOutput = mRingManager.setScanSymbologySetting(42, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_TLC39 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies redundancy only, to number 27, which getTrioptic reads.
     */
    public int sendTrioptic(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(27, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_TRIOPTIC -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies redundancy only, to number 20, which getMatrix2Of5 reads.
     */
    public int sendMatrix2of5(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(20, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_MATRIX2OF5 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * telepen_output is copied by this send method only; the value goes to number 26, which
     * getTelepen reads.
     */
    public int sendTelepen(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setTelepen_output(symValueEntity.getTelepen_output());
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(26, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_TELEPEN -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends the shared fields only, to number 18, which getIsbt reads.
     */
    public int sendIsbt(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        int decodeOutput = mRingManager.setScanSymbologySetting(18, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_ISBT128 -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies redundancy only, to number 25, which getStraight2Of5_Industrial reads.
     */
    public int sendStraight2of5_industrial(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(25, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_STRAIGHT2OF5_INDUSTRIAL -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * gs1_databar_output is copied by this send method only; number 28 pairs with getCouponCode.
     */
    public int sendCoupon_code(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setGs1_databar_output(symValueEntity.getGs1_databar_output());
        int decodeOutput = mRingManager.setScanSymbologySetting(28, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_COUPON -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends the shared fields only, to number 50, which getHanxin reads.
     */
    public int sendHanxin(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        int decodeOutput = mRingManager.setScanSymbologySetting(50, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_HANXIN -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * poor_qual is copied by this send method only; number 55 pairs with getDotCode.
     */
    public int sendDotcode(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setPoor_qual(symValueEntity.getPoor_qual());
        int decodeOutput = mRingManager.setScanSymbologySetting(55, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_DOTCODE -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Sends the shared fields only, to number 56, which getDigimarc reads.
     */
    public int sendDigimarc(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        int decodeOutput = mRingManager.setScanSymbologySetting(56, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_DIGIMARC -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies redundancy only, to number 3, which getChinaPost reads.
     */
    public int sendChina_post(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setRedundancy(symValueEntity.getRedundancy());
        int decodeOutput = mRingManager.setScanSymbologySetting(3, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_CHINA_POST -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * Copies send_check_char only, to number 19, which getKoreaPost reads.
     */
    public int sendKorea_post(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setSend_check_char(symValueEntity.getSend_check_char());
        int decodeOutput = mRingManager.setScanSymbologySetting(19, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_KOREA_POST -- : " +decodeOutput);
        return decodeOutput;
    }
    /**
     * The field names differ between the two classes here: the entity's two_d_postal_code goes
     * into postal_code_2d. convertToSymValueEntity maps the same pair back, so renaming either
     * side needs a change in both places.
     */
    public int sendTwo_d_postal(SymValueEntity symValueEntity) {
        SymbologyValue symbologyValue = getTypeSymbologies(symValueEntity);
        symbologyValue.setPostal_code_2d(symValueEntity.getTwo_d_postal_code());
        symbologyValue.setSend_planet_code_check_char(symValueEntity.getSend_planet_code_check_char());
        symbologyValue.setSend_postnet_check_char(symValueEntity.getSend_postnet_check_char());
        symbologyValue.setAustralian_post_interpretation(symValueEntity.getAustralian_post_interpretation());
        // Number 54 pairs with get2Dpostal.
        int decodeOutput = mRingManager.setScanSymbologySetting(54, symbologyValue);
        Log.d(TAG, "---- setScannerSymbologies RingManager.SYM_2D_POSTAL -- : " +decodeOutput);
        return decodeOutput;
    }

    /**
     * Does the reverse of the send path, but it copies every option field whatever the symbology.
     * The returned entity therefore holds values for options the matching send method ignores, and
     * a read, edit and send cycle transmits only the subset that send copies.
     */
    private SymValueEntity convertToSymValueEntity(SymbologyValue symbologyValue) {
        // A null input gives a null result rather than an exception.
        if (symbologyValue == null) {
            return null;
        }

        SymValueEntity symValueEntity = new SymValueEntity();
        // The fields every symbology shares
        symValueEntity.setEnable(symbologyValue.getEnable()? 1 : 0); // boolean to int
        // The char id becomes a one-character string, the form whose first character
        // getTypeSymbologies sends back, so 'A' becomes "A" and survives a round trip unchanged.
        symValueEntity.setId(String.valueOf(symbologyValue.getId()));
        symValueEntity.setMin(symbologyValue.getMin());
        symValueEntity.setMax(symbologyValue.getMax());

        // These and all following options are copied for every symbology; options a symbology has
        // no use for simply carry whatever the manager's SymbologyValue holds.
        symValueEntity.setSend_start_stop_char(symbologyValue.getSend_start_stop_char());
        symValueEntity.setSend_check_char(symbologyValue.getSend_check_char());
        symValueEntity.setSend_system_char(symbologyValue.getSend_system_char());
        symValueEntity.setFull_ascii(symbologyValue.getFull_ascii());
        symValueEntity.setAppend(symbologyValue.getAppend());
        symValueEntity.setCode32(symbologyValue.getCode32());

        symValueEntity.setAddenda_required(symbologyValue.getAddenda_required());
        symValueEntity.setSend_addenda_separator(symbologyValue.getSend_addenda_separator());
        symValueEntity.setTwo_digit_addenda(symbologyValue.getTwo_digit_addenda());
        symValueEntity.setFive_digit_addenda(symbologyValue.getFive_digit_addenda());
        symValueEntity.setIsbn_translate(symbologyValue.getIsbn_translate());
        symValueEntity.setConvert_to_ean13(symbologyValue.getConvert_to_ean13());
        symValueEntity.setExpand(symbologyValue.getExpand());
        symValueEntity.setLeading_zero(symbologyValue.getLeading_zero());
        symValueEntity.setUpc_e1_enable(symbologyValue.getUpc_e1_enable());
        symValueEntity.setConcatenation(symbologyValue.getConcatenation());
        symValueEntity.setCheck_char_required(symbologyValue.getCheck_char_required());

        symValueEntity.setUpc_ean(symbologyValue.getUpc_ean());
        symValueEntity.setTelepen_output(symbologyValue.getTelepen_output());
        symValueEntity.setGs1_databar_output(symbologyValue.getGs1_databar_output());
        // This mirrors the renamed pair in sendTwo_d_postal: postal_code_2d on the SDK side is
        // stored as two_d_postal_code on the entity.
        symValueEntity.setTwo_d_postal_code(symbologyValue.getPostal_code_2d());
        symValueEntity.setSend_planet_code_check_char(symbologyValue.getSend_planet_code_check_char());
        symValueEntity.setSend_postnet_check_char(symbologyValue.getSend_postnet_check_char());
        symValueEntity.setAustralian_post_interpretation(symbologyValue.getAustralian_post_interpretation());
        // inter_char_gaps is read here for every symbology, even though only sendCode39 writes it.
        symValueEntity.setInter_char_gaps(symbologyValue.getInter_char_gaps());

        symValueEntity.setRedundancy(symbologyValue.getRedundancy());
        symValueEntity.setLow_contrast(symbologyValue.getLow_contrast());
        symValueEntity.setNo_quiet(symbologyValue.getNo_quiet());
        symValueEntity.setMessage_format(symbologyValue.getMessage_format());
        symValueEntity.setMacro_pdf417(symbologyValue.getMacro_pdf417());
        symValueEntity.setPoor_qual(symbologyValue.getPoor_qual());

        return symValueEntity;
    }
    //getCode39 symbology configuration
    public SymValueEntity getCode39() {
        // Reads number 7, the same number sendCode39 writes. A null from the manager is logged and
        // returned, so callers must check for null before using the entity.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(7);
        if (symbologyValue == null) {
            Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODE39 -- : null");
            return null;
        }
        // Conversion runs only on a non-null value, so the log line can call getEnable and getId
        // on its result directly.
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODE39 -- Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getEan8() {
        // Reads number 11, the one sendEan8 writes; a null result is logged and passed back.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(11);
        if (symbologyValue == null) {
            Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_EAN8 -- : null");
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_EAN8 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    /**
     * From here on every getter returns null without logging when getScanSymbologySetting gives
     * null, unlike getCode39 and getEan8.
     */
    public SymValueEntity getEan13() {
        // Number 10 matches sendEan13.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(10);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        // The log shows only enable and id; none of the option fields converted above are logged.
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_EAN13 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getGs1_128() {
        // Reads number 12, which sendGs1_128 writes, and otherwise returns a fully converted
        // entity.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(12);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_GS1128 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getGs1_databar_14() {
        // Reads number 13, the one sendGs1_databar_14 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(13);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_GS1_DATABAR_14 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getGs1_databar_limited() {
        // Reads number 15, the one sendGs1_databar_limited writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(15);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_GS1_DATABAR_LIMITED -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getGs1_databar_expanded() {
        // Reads number 14, the one sendGs1_databar_expanded writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(14);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_GS1_DATABAR_EXPANDED -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getInterleaved2of5() {
        // Reads number 17, which sendInterleaved2of5 writes; the converted entity also carries
        // redundancy, although that send never sets it.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(17);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_INTERLEAVED2OF5 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getUpca() {
        // Reads number 29, the one sendUpc_a writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(29);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_UPCA -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getUpce() {
        // Reads number 30, the one sendUpc_e writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(30);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_UPCE -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCode93() {
        // Reads number 8, the one sendCode93 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(8);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODE93 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getAztec() {
        // Reads number 49, the one sendAztec writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(49);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_AZTEC -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getDataMatrix() {
        // Reads number 45, the one sendDatamatrix writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(45);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_DATAMATRIX -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCodabar() {
        // Reads number 1, the one sendCodabar writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(1);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODABAR -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getQrcode() {
        // Reads number 47, the one sendQrcode writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(47);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_QRCODE -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCode11() {
        // Reads number 5, the one sendCode11 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(5);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODE11 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCode128() {
        // Reads number 6, the one sendCode128 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(6);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODE128 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getComposite() {
        // Reads number 40, the one sendComposite writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(40);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_GS1_COMPOSITE -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getMaxicode() {
        // Reads number 46, the one sendMaxicode writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(46);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_MAXICODE -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getMicroPdf417() {
        // Reads number 44, the one sendMicro_pdf417 writes; only the four shared fields of the
        // result are ever sent back.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(44);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_MICROPDF417 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getPdf417() {
        // Reads number 43, the one sendPdf417 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(43);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_PDF417 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getStraight2Of5IATA() {
        // Reads number 24, the one sendStraight2of5_iata writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(24) ;
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_STRAIGHT2OF5_IATA -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCodaBlockA() {
        // Reads number 52, the one sendCodablock_a writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(52) ;
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODABLOCK_A -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCodaBlockF() {
        // Reads number 53, the one sendCodablock_f writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(53) ;
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CODABLOCK_F -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getMsi() {
        // Reads number 21, the one sendMsi writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(21);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_MSI -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getTlc39() {
        // Reads number 42, the one sendTlc39 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(42);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_TLC39 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getTrioptic() {
        // Reads number 27, the one sendTrioptic writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(27);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_TRIOPTIC -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getMatrix2Of5() {
        // Reads number 20, the one sendMatrix2of5 writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(20);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_MATRIX2OF5 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }

    public SymValueEntity getTelepen() {
        // Reads number 26, the one sendTelepen writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(26);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_GS1_isbt -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getIsbt() {
        // Reads number 18, the one sendIsbt writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(18);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_ISBT128 -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getStraight2Of5_Industrial() {
        // Reads number 25, the one sendStraight2of5_industrial writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(25);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_STRAIGHT2OF5_INDUSTRIAL -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getCouponCode() {
        // Reads number 28, the one sendCoupon_code writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(28);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_COUPON -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getHanxin() {
        // Reads number 50, the one sendHanxin writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(50);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_HANXIN -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getDotCode() {
        // Reads number 55, the one sendDotcode writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(55);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_DOTCODE -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getDigimarc() {
        // Reads number 56, the one sendDigimarc writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(56);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_DIGIMARC -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getChinaPost() {
        // Reads number 3, the one sendChina_post writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(3);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_CHINA_POST -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity getKoreaPost() {
        // Reads number 19, the one sendKorea_post writes.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(19);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_KOREA_POST -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
    public SymValueEntity get2Dpostal() {
        // Reads number 54, the one sendTwo_d_postal writes; the postal fields come back under the
        // entity's own names through convertToSymValueEntity.
        SymbologyValue symbologyValue  = mRingManager.getScanSymbologySetting(54);
        if (symbologyValue == null) {
            return null;
        }
        SymValueEntity symValueEntity = convertToSymValueEntity(symbologyValue);
        Log.d(TAG, "---- getScannerSymbologies RingManager.SYM_2D_POSTAL -- : " + "Enable:" +symValueEntity.getEnable() + ", ID:" + symValueEntity.getId());
        return symValueEntity;
    }
}
