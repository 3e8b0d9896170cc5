/*
 * Holds the settings for one barcode symbology as a flat Gson-mapped object: an id string, an
 * enable value and a set of int options, each tied to a JSON key with the same name as its field.
 * When Gson fills an instance it first runs the implicit no-arg constructor, so keys missing from
 * the JSON keep the field initializers: 1 for low_contrast and message_format, 0 for the other
 * ints and null for id. No field is checked or linked to another, except that the Telepen and
 * generic output accessors share one field. clone gives a shallow copy, which is already
 * independent because every field is an int or an immutable String.
 */
package ex.dev.tool.ringcontrol.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No explicit constructor, so the implicit no-arg one is what Gson and callers get, and it only
 * applies the field initializers.
 */
public class SymValueEntity implements Cloneable{
    public int getEnable() {
        return enable;
    }

    /**
     * Stores any int; this class gives no meaning to particular values, so callers decide what
     * counts as enabled.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Returns null when no id was loaded or set, so callers comparing ids should allow for that.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public int getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(int redundancy) {
        this.redundancy = redundancy;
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

    public int getGs1_databar_output() {
        return gs1_databar_output;
    }

    public void setGs1_databar_output(int gs1_databar_output) {
        this.gs1_databar_output = gs1_databar_output;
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

    public int getSend_system_char() {
        return send_system_char;
    }

    public void setSend_system_char(int send_system_char) {
        this.send_system_char = send_system_char;
    }

    /**
     * Reads the same output field as getOutput, so the Telepen accessors and the generic ones are
     * two names for one value serialized under the key output; for example setTelepen_output(3)
     * makes getOutput() return 3.
     */
    public int getTelepen_output() {
        return output;
    }

    /**
     * Overwrites any value written through setOutput, since both setters store into output.
     */
    public void setTelepen_output(int output) {
        this.output = output;
    }

    public int getTwo_d_postal_code() {
        return two_d_postal_code;
    }

    public void setTwo_d_postal_code(int two_d_postal_code) {
        this.two_d_postal_code = two_d_postal_code;
    }

    public int getOutput() {
        return output;
    }

    public void setOutput(int output) {
        this.output = output;
    }

    public int getInter_char_gaps() {
        return inter_char_gaps;
    }

    public void setInter_char_gaps(int inter_char_gaps) {
        this.inter_char_gaps = inter_char_gaps;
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

    /**
     * All int options are stored as given with no range check and must arrive as JSON numbers,
     * since Gson reads them into int fields.
     */
    @Expose
    @SerializedName("enable")
    private int enable;

    /**
     * Has no initializer, so it is null when the JSON lacks an id key, and nothing here rejects
     * that.
     */
    @Expose
    @SerializedName("id")
    private String id;


    /**
     * min and max are independent fields; nothing here keeps min at or below max, so a caller
     * relying on that order has to check it.
     */
    @Expose
    @SerializedName("min")
    private int min;

    @Expose
    @SerializedName("max")
    private int max;

    @Expose
    @SerializedName("redundancy")
    private int redundancy;

    @Expose
    @SerializedName("send_start_stop_char")
    private int send_start_stop_char;

    @Expose
    @SerializedName("send_check_char")
    private int send_check_char;

    @Expose
    @SerializedName("full_ascii")
    private int full_ascii;

    @Expose
    @SerializedName("append")
    private int append;

    @Expose
    @SerializedName("code32")
    private int code32;

    @Expose
    @SerializedName("addenda_required")
    private int addenda_required;

    @Expose
    @SerializedName("send_addenda_separator")
    private int send_addenda_separator;

    @Expose
    @SerializedName("two_digit_addenda")
    private int two_digit_addenda;

    @Expose
    @SerializedName("five_digit_addenda")
    private int five_digit_addenda;

    @Expose
    @SerializedName("isbn_translate")
    private int isbn_translate;

    @Expose
    @SerializedName("convert_to_ean13")
    private int convert_to_ean13;

    @Expose
    @SerializedName("expand")
    private int expand;

    @Expose
    @SerializedName("leading_zero")
    private int leading_zero;

    @Expose
    @SerializedName("upc_e1_enable")
    private int upc_e1_enable;

    @Expose
    @SerializedName("concatenation")
    private int concatenation;

    @Expose
    @SerializedName("check_char_required")
    private int check_char_required;

    @Expose
    @SerializedName("upc_ean")
    private int upc_ean;

    @Expose
    @SerializedName("gs1_databar_output")
    private int gs1_databar_output;

    @Expose
    @SerializedName("send_planet_code_check_char")
    private int send_planet_code_check_char;

    @Expose
    @SerializedName("send_postnet_check_char")
    private int send_postnet_check_char;

    @Expose
    @SerializedName("australian_post_interpretation")
    private int australian_post_interpretation;

    @Expose
    @SerializedName("send_system_char")
    private int send_system_char;

    /**
     * Backing field for both getOutput/setOutput and getTelepen_output/setTelepen_output.
     */
    @Expose
    @SerializedName("output")
    private int output;

    @Expose
    @SerializedName("two_d_postal_code")
    private int two_d_postal_code;

    @Expose
    @SerializedName("inter_char_gaps")
    private int inter_char_gaps;

    /**
     * Starts at 1 rather than 0; for example deserializing {"id":"a"} leaves low_contrast 1,
     * message_format 1, enable 0 and every other int 0.
     */
    @Expose
    @SerializedName("low_contrast")
    private int low_contrast = 1;

    @Expose
    @SerializedName("no_quiet")
    private int no_quiet;

    /**
     * The other field with a non-zero initializer; an explicit 0 in the JSON still replaces it,
     * since Gson sets every key that is present.
     */
    @Expose
    @SerializedName("message_format")
    private int message_format = 1;

    @Expose
    @SerializedName("macro_pdf417")
    private int macro_pdf417;

    @Expose
    @SerializedName("poor_qual")
    private int poor_qual;

    /**
     * The class implements Cloneable, so Object.clone does not throw here, but callers must still
     * handle CloneNotSupportedException because the signature declares it; the result has to be
     * cast back to SymValueEntity.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
