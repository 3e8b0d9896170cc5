/*
 * Holds minimum and maximum length values for the symbologies that list MIN_MAX in
 * SymbologiesIdentifier, as pairs of public static ints named by symbology. Each pair is laid out
 * three per row, with the _MIN fields on one line and the matching _MAX fields on the next. The
 * class has no methods. Callers read or assign the fields directly.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

/**
 * The fields are not final, so any code can reassign them at run time. A new value is then seen by
 * every reader in the process.
 */
public class SymbologiesSettings {
    /**
     * In every pair the minimum is at most the maximum. For example, AZTEC spans 1 to 3832 and
     * CODABAR spans 4 to 60.
     */
    public  static int    AZTEC_MIN                   = 1;            public static int    CHINA_POST_MIN              = 4;            public static int    CODABAR_MIN                  = 4;
    public  static int    AZTEC_MAX                   = 3832;         public static int    CHINA_POST_MAX              = 80;           public static int    CODABAR_MAX                  = 60;
    public  static int    CODABLOCK_A_MIN             = 1;            public static int    CODABLOCK_F_MIN             = 1;            public static int    CODE11_MIN                   = 4;
    public  static int    CODABLOCK_A_MAX             = 600;          public static int    CODABLOCK_F_MAX             = 2048;         public static int    CODE11_MAX                   = 80;
    /**
     * CODE128, CODE39 and CODE93 are the only pairs whose minimum is 0. Every other minimum is 1
     * or 4.
     */
    public  static int    CODE128_MIN                 = 0;            public static int    CODE39_MIN                  = 0;            public static int    CODE93_MIN                   = 0;
    public  static int    CODE128_MAX                 = 80;           public static int    CODE39_MAX                  = 48;           public static int    CODE93_MAX                   = 80;
    public  static int    COMPOSITE_MIN               = 1;            public static int    DATAMATRIX_MIN              = 1;            public static int    DOTCODE_MIN                  = 1;
    public  static int    COMPOSITE_MAX               = 2435;         public static int    DATAMATRIX_MAX              = 3166;         public static int    DOTCODE_MAX                  = 2400;
    public  static int    GS1_128_MIN                 = 1;            public static int    GS1_DATABAR_EXPANDED_MIN    = 4;            public static int    HANXIN_MIN                   = 1;
    public  static int    GS1_128_MAX                 = 80;           public static int    GS1_DATABAR_EXPANDED_MAX    = 74;           public static int    HANXIN_MAX                   = 7833;
    public  static int    INTERLEAVED_2_OF_5_MIN      = 4;            public static int    KOREA_POST_MIN              = 4;            public static int    MATRIX2OF5_MIN               = 4;
    public  static int    INTERLEAVED_2_OF_5_MAX      = 80;           public static int    KOREA_POST_MAX              = 48;           public static int    MATRIX2OF5_MAX               = 80;
    public  static int    MAXICODE_MIN                = 1;            public static int    MICRO_PDF417_MIN            = 1;            public static int    MSI_MIN                      = 4;
    public  static int    MAXICODE_MAX                = 150;          public static int    MICRO_PDF417_MAX            = 366;          public static int    MSI_MAX                      = 48;
    public  static int    PDF417_MIN                  = 1;            public static int    QRCODE_MIN                  = 1;            public static int    STRAIGHT2OF5_IATA_MIN        = 4;
    public  static int    PDF417_MAX                  = 2750;         public static int    QRCODE_MAX                  = 7089;         public static int    STRAIGHT2OF5_IATA_MAX        = 48;
    public  static int    STRAIGHT2OF5_INDUSTRIAL_MIN = 4;            public static int    TELEPEN_MIN                 = 1;

    /**
     * This last row completes the STRAIGHT2OF5_INDUSTRIAL and TELEPEN pairs started on the row
     * above, giving 4 to 48 and 1 to 60.
     */
    public  static int    STRAIGHT2OF5_INDUSTRIAL_MAX = 48;           public static int    TELEPEN_MAX                 = 60;
}
