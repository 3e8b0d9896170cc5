package ex.dev.sdk.ring;

/**
 * Stand-in for the ring SDK's SymbologyValue: the settings of one symbology as the ring holds
 * them. Every option is a plain int (0 off, 1 on, or the index of a choice); enable is a boolean
 * and id is the one-character code id. A new value has everything at 0, false and '\0'.
 */
public class SymbologyValue implements Cloneable {

    private boolean enable;
    private char id;
    private int min;
    private int max;
    private int send_start_stop_char;
    private int send_check_char;
    private int send_system_char;
    private int full_ascii;
    private int append;
    private int code32;
    private int addenda_required;
    private int send_addenda_separator;
    private int two_digit_addenda;
    private int five_digit_addenda;
    private int isbn_translate;
    private int convert_to_ean13;
    private int expand;
    private int leading_zero;
    private int upc_e1_enable;
    private int concatenation;
    private int check_char_required;
    private int upc_ean;
    private int telepen_output;
    private int gs1_databar_output;
    private int postal_code_2d;
    private int send_planet_code_check_char;
    private int send_postnet_check_char;
    private int australian_post_interpretation;
    private int inter_char_gaps;
    private int redundancy;
    private int low_contrast;
    private int no_quiet;
    private int message_format;
    private int macro_pdf417;
    private int poor_qual;

    /**
     * The ring keeps its own copy of each value, so a caller changing its object later does not
     * change the ring.
     */
    SymbologyValue copy() {
        try {
            return (SymbologyValue) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public char getId() {
        return id;
    }

    public void setId(char id) {
        this.id = id;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getSend_start_stop_char() {
        return send_start_stop_char;
    }

    public void setSend_start_stop_char(int send_start_stop_char) {
        this.send_start_stop_char = send_start_stop_char;
    }

    public int getSend_check_char() {
        return send_check_char;
    }

    public void setSend_check_char(int send_check_char) {
        this.send_check_char = send_check_char;
    }

    public int getSend_system_char() {
        return send_system_char;
    }

    public void setSend_system_char(int send_system_char) {
        this.send_system_char = send_system_char;
    }

    public int getFull_ascii() {
        return full_ascii;
    }

    public void setFull_ascii(int full_ascii) {
        this.full_ascii = full_ascii;
    }

    public int getAppend() {
        return append;
    }

    public void setAppend(int append) {
        this.append = append;
    }

    public int getCode32() {
        return code32;
    }

    public void setCode32(int code32) {
        this.code32 = code32;
    }

    public int getAddenda_required() {
        return addenda_required;
    }

    public void setAddenda_required(int addenda_required) {
        this.addenda_required = addenda_required;
    }

    public int getSend_addenda_separator() {
        return send_addenda_separator;
    }

    public void setSend_addenda_separator(int send_addenda_separator) {
        this.send_addenda_separator = send_addenda_separator;
    }

    public int getTwo_digit_addenda() {
        return two_digit_addenda;
    }

    public void setTwo_digit_addenda(int two_digit_addenda) {
        this.two_digit_addenda = two_digit_addenda;
    }

    public int getFive_digit_addenda() {
        return five_digit_addenda;
    }

    public void setFive_digit_addenda(int five_digit_addenda) {
        this.five_digit_addenda = five_digit_addenda;
    }

    public int getIsbn_translate() {
        return isbn_translate;
    }

    public void setIsbn_translate(int isbn_translate) {
        this.isbn_translate = isbn_translate;
    }

    public int getConvert_to_ean13() {
        return convert_to_ean13;
    }

    public void setConvert_to_ean13(int convert_to_ean13) {
        this.convert_to_ean13 = convert_to_ean13;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    public int getLeading_zero() {
        return leading_zero;
    }

    public void setLeading_zero(int leading_zero) {
        this.leading_zero = leading_zero;
    }

    public int getUpc_e1_enable() {
        return upc_e1_enable;
    }

    public void setUpc_e1_enable(int upc_e1_enable) {
        this.upc_e1_enable = upc_e1_enable;
    }

    public int getConcatenation() {
        return concatenation;
    }

    public void setConcatenation(int concatenation) {
        this.concatenation = concatenation;
    }

    public int getCheck_char_required() {
        return check_char_required;
    }

    public void setCheck_char_required(int check_char_required) {
        this.check_char_required = check_char_required;
    }

    public int getUpc_ean() {
        return upc_ean;
    }

    public void setUpc_ean(int upc_ean) {
        this.upc_ean = upc_ean;
    }

    public int getTelepen_output() {
        return telepen_output;
    }

    public void setTelepen_output(int telepen_output) {
        this.telepen_output = telepen_output;
    }

    public int getGs1_databar_output() {
        return gs1_databar_output;
    }

    public void setGs1_databar_output(int gs1_databar_output) {
        this.gs1_databar_output = gs1_databar_output;
    }

    public int getPostal_code_2d() {
        return postal_code_2d;
    }

    public void setPostal_code_2d(int postal_code_2d) {
        this.postal_code_2d = postal_code_2d;
    }

    public int getSend_planet_code_check_char() {
        return send_planet_code_check_char;
    }

    public void setSend_planet_code_check_char(int send_planet_code_check_char) {
        this.send_planet_code_check_char = send_planet_code_check_char;
    }

    public int getSend_postnet_check_char() {
        return send_postnet_check_char;
    }

    public void setSend_postnet_check_char(int send_postnet_check_char) {
        this.send_postnet_check_char = send_postnet_check_char;
    }

    public int getAustralian_post_interpretation() {
        return australian_post_interpretation;
    }

    public void setAustralian_post_interpretation(int australian_post_interpretation) {
        this.australian_post_interpretation = australian_post_interpretation;
    }

    public int getInter_char_gaps() {
        return inter_char_gaps;
    }

    public void setInter_char_gaps(int inter_char_gaps) {
        this.inter_char_gaps = inter_char_gaps;
    }

    public int getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(int redundancy) {
        this.redundancy = redundancy;
    }

    public int getLow_contrast() {
        return low_contrast;
    }

    public void setLow_contrast(int low_contrast) {
        this.low_contrast = low_contrast;
    }

    public int getNo_quiet() {
        return no_quiet;
    }

    public void setNo_quiet(int no_quiet) {
        this.no_quiet = no_quiet;
    }

    public int getMessage_format() {
        return message_format;
    }

    public void setMessage_format(int message_format) {
        this.message_format = message_format;
    }

    public int getMacro_pdf417() {
        return macro_pdf417;
    }

    public void setMacro_pdf417(int macro_pdf417) {
        this.macro_pdf417 = macro_pdf417;
    }

    public int getPoor_qual() {
        return poor_qual;
    }

    public void setPoor_qual(int poor_qual) {
        this.poor_qual = poor_qual;
    }
}
