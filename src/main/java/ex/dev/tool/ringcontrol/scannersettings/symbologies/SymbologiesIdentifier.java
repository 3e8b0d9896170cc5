/*
 * Describes, per barcode symbology, which setting identifiers it offers and how many of them are
 * checkboxes, radio groups and spinners, as a fixed table of enum constants. Each constant passes
 * three counts and an ordered list of IdentifierType values to the constructor. The constructor
 * copies the list into a twelve-slot array and records its length. The getters hand back those
 * counts and that array, and getCheck_index works out where the checkbox entries begin from the
 * list length, the checkbox count and whether the list ends in REDUNDANCY. The table is set during
 * class initialisation and changes afterwards only if a caller writes into the array that
 * getIdentifiers returns.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

import static ex.dev.tool.ringcontrol.scannersettings.symbologies.SymbologiesIdentifier.IdentifierType.*;

/**
 * Every constant lists ENABLE then ID first, and wherever REDUNDANCY appears it is the last entry,
 * which is the layout getCheck_index expects. The numbers in the trailing comments equal each
 * constant's ordinal(), so inserting or reordering constants shifts ordinal() for every constant
 * after the change.
 */
public enum SymbologiesIdentifier {
    // @formatter:off
    //                  (checkCnt, radioCnt, spinnerCnt, identifiers...)
    // @formatter:on
    CODE39              (5, 1, 0, ENABLE, ID, MIN_MAX, SEND_CHECK_CHAR_RADIO, SEND_START_STOP_CHAR, FULL_ASCII, APPEND, CODE32, INTER_CHAR_GAPS, REDUNDANCY               ), // (0) Code 39
    EAN8                (5, 0, 0, ENABLE, ID, SEND_CHECK_CHAR, ADDENDA_REQUIRED, SEND_ADDENDA_SEPARATOR, TWO_DIGIT_ADDENDA, FIVE_DIGIT_ADDENDA, REDUNDANCY           ), // (1) EAN-8
    EAN13               (6, 0, 0, ENABLE, ID, SEND_CHECK_CHAR, ADDENDA_REQUIRED, SEND_ADDENDA_SEPARATOR, TWO_DIGIT_ADDENDA, FIVE_DIGIT_ADDENDA, ISBN_TRANSLATE, REDUNDANCY), // (2) EAN13
    /**
     * With all three counts at zero, getCheck_index returns 0 without reading the list, so callers
     * must check getCheck_count before trusting that index.
     */
    GS1_128             (0, 0, 0, ENABLE, ID, MIN_MAX, REDUNDANCY                                                                                                 ), // (3) GS1-128
    GS1_DATABAR_OMNIDIR (0, 0, 0, ENABLE, ID, REDUNDANCY                                                                                                          ), // (4) GS1 DataBar Omnidirectional
    GS1_DATABAR_LIMITED (0, 0, 0, ENABLE, ID, REDUNDANCY                                                                                                          ), // (5) GS1 DataBar Limited
    GS1_DATABAR_EXPANDED(0, 0, 0, ENABLE, ID, MIN_MAX, REDUNDANCY                                                                                             ), // (6) GS1 DataBar Expanded
    INTERLEAVED_2_OF_5  (0, 1, 0, ENABLE, ID, MIN_MAX, SEND_CHECK_CHAR_RADIO                                                                                  ), // (7) Interleaved 2 of 5
    UPC_A               (7, 0, 0, ENABLE, ID, SEND_CHECK_CHAR, SEND_SYSTEM_CHAR, ADDENDA_REQUIRED, SEND_ADDENDA_SEPARATOR, TWO_DIGIT_ADDENDA, FIVE_DIGIT_ADDENDA, CONVERT_TO_EAN13, REDUNDANCY), // (8) UPC-A
    /**
     * UPC_E has the longest list, 11 entries, which still fits the 12-slot array. Its checkbox
     * index is 11 − 8 − 1 = 2, so its eight checkboxes run from SEND_CHECK_CHAR through
     * UPC_E1_ENABLE.
     */
    UPC_E               (8, 0, 0, ENABLE, ID, SEND_CHECK_CHAR, EXPAND, LEADING_ZERO, ADDENDA_REQUIRED, SEND_ADDENDA_SEPARATOR, TWO_DIGIT_ADDENDA, FIVE_DIGIT_ADDENDA, UPC_E1_ENABLE, REDUNDANCY), // (9) UPC-E
    CODE93              (1, 0, 0, ENABLE, ID, MIN_MAX, APPEND, REDUNDANCY                                                                                         ), // (10) Code 93
    AZTEC               (1, 0, 0, ENABLE, ID, MIN_MAX, APPEND                                                                                                     ), // (11) Aztec
    DATAMATRIX          (1, 1, 0, ENABLE, ID, MIN_MAX, LOW_CONTRAST_RADIO, APPEND                                                                                 ), // (12) Datamatrix
    /**
     * The checkbox index here is 6 − 1 = 0 + 5 = 5, so the single checkbox is
     * SEND_START_STOP_CHAR. The two radio entries are only counted, because nothing in this enum
     * locates them.
     */
    CODABAR             (1, 2, 0, ENABLE, ID, MIN_MAX, SEND_CHECK_CHAR_RADIO, CONCATENATIION, SEND_START_STOP_CHAR                                                ), // (13) Codabar
    QRCODE              (2, 0, 0, ENABLE, ID, MIN_MAX, APPEND, NO_QUIET                                                                                           ), // (14) QR Code
    CODE11              (0, 1, 0, ENABLE, ID, MIN_MAX, CHECK_CHAR_REQUIRED_RADIO, REDUNDANCY                                                                      ), // (15) Code 11
    CODE128             (1, 0, 0, ENABLE, ID, MIN_MAX, APPEND, REDUNDANCY                                                                                         ), // (16) Code 128
    COMPOSITE           (1, 0, 0, ENABLE, ID, MIN_MAX, UPC_EAN                                                                                                    ), // (17) Composite
    MAXICODE            (0, 1, 0, ENABLE, ID, MIN_MAX, MESSAGE_FORMAT_RADIO                                                                                       ), // (18) Maxicode
    MICRO_PDF417        (0, 0, 0, ENABLE, ID, MIN_MAX                                                                                                             ), // (19) Micro PDF417
    PDF417              (1, 0, 0, ENABLE, ID, MIN_MAX, MACRO_PDF417                                                                                               ), // (20) PDF417
    STRAIGHT_2_OF_5_IATA(0, 0, 0, ENABLE, ID, MIN_MAX, REDUNDANCY                                                                                             ), // (21) Straight 2 of 5 IATA
    CODABLOCK_A         (0, 0, 0, ENABLE, ID, MIN_MAX                                                                                                             ), // (22) Codablock A
    CODABLOCK_F         (0, 0, 0, ENABLE, ID, MIN_MAX                                                                                                             ), // (23) Codablock F
    MSI                 (0, 0, 1, ENABLE, ID, MIN_MAX, SEND_CHECK_CHAR_SPINNER, REDUNDANCY                                                                        ), // (24) MSI
    TLC39               (0, 0, 0, ENABLE, ID                                                                                                                      ), // (25) TLC 39
    TRIOPTIC            (0, 0, 0, ENABLE, ID, REDUNDANCY                                                                                                          ), // (26) Trioptic
    MATRIX2OF5          (0, 0, 0, ENABLE, ID, MIN_MAX, REDUNDANCY                                                                                                 ), // (27) Matrix 2 of 5
    TELEPEN             (0, 1, 0, ENABLE, ID, MIN_MAX, OUTPUT_RADIO, REDUNDANCY                                                                                   ), // (28) Telepen
    ISBT                (0, 0, 0, ENABLE, ID                                                                                                                      ), // (29) ISBT
    STRAIGHT2OF5_INDUSTRIAL(0, 0, 0, ENABLE, ID, MIN_MAX, REDUNDANCY                                                                                          ), // (30) Straight2of5 Industrial
    COUPON_CODE         (1, 0, 0, ENABLE, ID, GS1_DATABAR_OUTPUT                                                                                                  ), // (31) Coupon code
    HANXIN              (0, 0, 0, ENABLE, ID, MIN_MAX                                                                                                             ), // (32) Hanxin
    DOTCODE             (1, 0, 0, ENABLE, ID, MIN_MAX, POOR_QUAL                                                                                                  ), // (33) DotCode
    DIGIMARC            (0, 0, 0, ENABLE, ID                                                                                                                      ), // (34) Digimarc
    CHINA_POST          (0, 0, 0, ENABLE, ID, MIN_MAX, REDUNDANCY                                                                                                 ), // (35) China Post
    KOREA_POST          (1, 0, 0, ENABLE, ID, MIN_MAX, SEND_CHECK_CHAR                                                                                            ), // (36) Korea Post
    /**
     * This constant has no trailing REDUNDANCY, so its checkbox index is 6 − 2 = 4, which picks
     * the last two entries, SEND_PLANET_CODE_CHECK_CHAR and SEND_POSTNET_CHECK_CHAR.
     */
    TWO_D_POSTAL        (2, 2, 2, ENABLE, ID, TWO_D_POSTAL_CODE, AUSTRALIAN_POST_INTERPERTATION, SEND_PLANET_CODE_CHECK_CHAR, SEND_POSTNET_CHECK_CHAR            ); // (37) 2D Postal

    /**
     * The array always has length 12, whatever the constant's list length. Slots past itemCnt stay
     * null. A constant given more than 12 identifiers would throw ArrayIndexOutOfBoundsException
     * in the constructor and fail class initialisation.
     */
    private IdentifierType[] identifiers = new IdentifierType[12]; // allocation enough size
    private int checkCnt;
    private int radioCnt;
    private int spinnerCnt;
    /**
     * Number of identifiers actually passed, and therefore the only safe bound when reading the
     * identifiers array.
     */
    private int itemCnt;

    // Constructor
    SymbologiesIdentifier(int checkCnt, int radioCnt, int spinnerCnt, SymbologiesIdentifier.IdentifierType ... identifiers) {
        this.checkCnt   = checkCnt;
        this.radioCnt   = radioCnt;
        this.spinnerCnt = spinnerCnt;
        // The copy goes element by element into the preallocated array, so the argument order
        // becomes the stored order that getCheck_index counts from the end of.
        for(int i = 0; i < identifiers.length; i++) this.identifiers[i] = identifiers[i];
        this.itemCnt    = identifiers.length;
    } // SymbologiesIdentifier


    //////////////////////////////////////////////////////////////////////////////////
    ////                                 Getters                                  ////
    //////////////////////////////////////////////////////////////////////////////////
    public     int getItem_count()                                           {
        return itemCnt;
    } // getItem_count
    public     int getCheck_count()                                          {
        return checkCnt;
    } // getCheck_count
    public     int getCheck_index()                                          {
        // Checkbox identifiers are taken as the last checkCnt entries of the list, not counting a
        // trailing REDUNDANCY: CODE39 gives 10 − 5 − 1 = 4 and CODE93 gives 5 − 1 − 1 = 3.
        // With no checkboxes this returns 0, which is also a valid index, so test getCheck_count
        // first.
        return (checkCnt == 0) ? 0 : (itemCnt - checkCnt - (identifiers[itemCnt - 1] == REDUNDANCY ? 1 : 0));
    } // getCheck_index
    /**
     * This returns the internal array itself, always 12 long and null past getItem_count. Because
     * each enum constant is one shared instance, writing into the returned array changes the table
     * for every user.
     */
    public IdentifierType[] getIdentifiers()                                 {
        return identifiers;
    } // getIdentifiers
    /**
     * The radio and spinner counts are stored and returned as given. Unlike checkboxes, no method
     * derives where their entries start.
     */
    public     int getRadio_count()                                          {
        return radioCnt;
    } // getRadio_count
    public     int getSpinner_count()                                        {
        return spinnerCnt;
    } // getSpinner_count

    // ENUM VALUES
    public enum IdentifierType {
        /**
         * Declaration order here affects only ordinal() of these values. The position of a setting
         * in a symbology comes from the argument order of that symbology's constant.
         */
        ENABLE, ID, MIN_MAX, SEND_START_STOP_CHAR, SEND_CHECK_CHAR, SEND_CHECK_CHAR_RADIO, SEND_CHECK_CHAR_SPINNER, LOW_CONTRAST_RADIO,
        MESSAGE_FORMAT_RADIO, FULL_ASCII, APPEND, CODE32, INTER_CHAR_GAPS, NO_QUIET, MACRO_PDF417, POOR_QUAL, ADDENDA_REQUIRED, SEND_ADDENDA_SEPARATOR,
        TWO_DIGIT_ADDENDA, FIVE_DIGIT_ADDENDA, ISBN_TRANSLATE, SEND_SYSTEM_CHAR, CONVERT_TO_EAN13, EXPAND, LEADING_ZERO, UPC_E1_ENABLE,
        CONCATENATIION, CHECK_CHAR_REQUIRED_RADIO, UPC_EAN, OUTPUT_RADIO, GS1_DATABAR_OUTPUT, TWO_D_POSTAL_CODE, SEND_PLANET_CODE_CHECK_CHAR,
        SEND_POSTNET_CHECK_CHAR, AUSTRALIAN_POST_INTERPERTATION, REDUNDANCY
    } // IdentifierType

} // SymbologiesIdentifier
