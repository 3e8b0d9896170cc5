/*
 * Holds per-symbology settings as a Gson data object: each field is filled from the JSON key of
 * the same spelling and holds a SymValueEntity, or null when the key is absent. There is no logic
 * beyond plain accessors, so reading or writing a symbology is just the matching getter or setter.
 * Because every field carries @Expose, each one is still read and written when Gson is built to
 * skip fields without that annotation. A new symbology needs a field, its @SerializedName key and
 * an accessor pair kept in step.
 */
package ex.dev.tool.ringcontrol.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Thirty-eight symbology fields, each typed SymValueEntity, so every symbology shares one value
 * shape and code can treat them alike.
 */
public class SymbologiesEntity {
    /**
     * The serialized key is spelled exactly as the field name; renaming the field alone keeps the
     * JSON key, while changing the annotation string changes what is read and written.
     */
    @SerializedName("code39")
    @Expose
    private SymValueEntity code39;

    @SerializedName("ean8")
    @Expose
    private SymValueEntity ean8;

    @SerializedName("ean13")
    @Expose
    private SymValueEntity ean13;

    /**
     * Underscored keys such as this one are matched literally, so the JSON must use the underscore
     * form rather than a hyphen or another spelling.
     */
    @SerializedName("gs1_128")
    @Expose
    private SymValueEntity gs1_128;

    /**
     * The three DataBar variants are separate keys, each with its own value object, so enabling
     * one has no effect on the others.
     */
    @SerializedName("gs1_databar_omnidir")
    @Expose
    private SymValueEntity gs1_databar_omnidir;

    @SerializedName("gs1_databar_limited")
    @Expose
    private SymValueEntity gs1_databar_limited;

    @SerializedName("gs1_databar_expanded")
    @Expose
    private SymValueEntity gs1_databar_expanded;

    @SerializedName("interleaved2of5")
    @Expose
    private SymValueEntity interleaved2of5;

    @SerializedName("upc_a")
    @Expose
    private SymValueEntity upc_a;

    @SerializedName("upc_e")
    @Expose
    private SymValueEntity upc_e;

    @SerializedName("code93")
    @Expose
    private SymValueEntity code93;

    @SerializedName("aztec")
    @Expose
    private SymValueEntity aztec;

    @SerializedName("datamatrix")
    @Expose
    private SymValueEntity datamatrix;

    @SerializedName("codabar")
    @Expose
    private SymValueEntity codabar;

    @SerializedName("qr")
    @Expose
    private SymValueEntity qr;

    @SerializedName("code11")
    @Expose
    private SymValueEntity code11;

    @SerializedName("code128")
    @Expose
    private SymValueEntity code128;

    @SerializedName("composite")
    @Expose
    private SymValueEntity composite;

    @SerializedName("maxicode")
    @Expose
    private SymValueEntity maxicode;

    @SerializedName("micro_pdf417")
    @Expose
    private SymValueEntity micro_pdf417;

    @SerializedName("pdf417")
    @Expose
    private SymValueEntity pdf417;

    /**
     * The IATA and industrial straight 2 of 5 variants are likewise independent keys, the latter
     * further down.
     */
    @SerializedName("straight2of5_iata")
    @Expose
    private SymValueEntity straight2of5_iata;

    @SerializedName("codablock_a")
    @Expose
    private SymValueEntity codablock_a;

    @SerializedName("codablock_f")
    @Expose
    private SymValueEntity codablock_f;

    @SerializedName("msi")
    @Expose
    private SymValueEntity msi;

    @SerializedName("tlc39")
    @Expose
    private SymValueEntity tlc39;

    @SerializedName("trioptic")
    @Expose
    private SymValueEntity trioptic;

    @SerializedName("matrix2of5")
    @Expose
    private SymValueEntity matrix2of5;

    @SerializedName("telepen")
    @Expose
    private SymValueEntity telepen;

    @SerializedName("isbt")
    @Expose
    private SymValueEntity isbt;

    @SerializedName("straight2of5_industrial")
    @Expose
    private SymValueEntity straight2of5_industrial;

    @SerializedName("coupon_code")
    @Expose
    private SymValueEntity coupon_code;

    @SerializedName("hanxin")
    @Expose
    private SymValueEntity hanxin;

    @SerializedName("dotcode")
    @Expose
    private SymValueEntity dotcode;

    @SerializedName("digimarc")
    @Expose
    private SymValueEntity digimarc;

    @SerializedName("china_post")
    @Expose
    private SymValueEntity china_post;

    @SerializedName("korea_post")
    @Expose
    private SymValueEntity korea_post;

    /**
     * Last field; its key and the getter and setter pair at the end of the class must stay matched
     * if more fields are added after it.
     */
    @SerializedName("two_d_postal")
    @Expose
    private SymValueEntity two_d_postal;

    /**
     * Returns whatever Gson stored, which is null when the JSON had no code39 key, so callers must
     * check before reading values from it.
     */
    public SymValueEntity getCode39() {
        return code39;
    }
    /**
     * Stores the given reference as is, null included; with Gson's default settings a null field
     * is left out when the object is serialized.
     */
    public void setCode39(SymValueEntity code39) {
        this.code39 = code39;
    }

    public SymValueEntity getEan8() {
        return ean8;
    }
    public void setEan8(SymValueEntity ean8) {
        this.ean8 = ean8;
    }

    public SymValueEntity getEan13() {
        return ean13;
    }
    public void setEan13(SymValueEntity ean13) {
        this.ean13 = ean13;
    }

    public SymValueEntity getGs1_128() {
        return gs1_128;
    }
    public void setGs1_128(SymValueEntity gs1_128) {
        this.gs1_128 = gs1_128;
    }

    public SymValueEntity getGs1_databar_omnidir() {
        return gs1_databar_omnidir;
    }
    public void setGs1_databar_omnidir(SymValueEntity gs1_databar_omnidir) {
        this.gs1_databar_omnidir = gs1_databar_omnidir;
    }

    public SymValueEntity getGs1_databar_limited() {
        return gs1_databar_limited;
    }
    public void setGs1_databar_limited(SymValueEntity gs1_databar_limited) {
        this.gs1_databar_limited = gs1_databar_limited;
    }

    public SymValueEntity getGs1_databar_expanded() {
        return gs1_databar_expanded;
    }
    public void setGs1_databar_expanded(SymValueEntity gs1_databar_expanded) {
        this.gs1_databar_expanded = gs1_databar_expanded;
    }

    public SymValueEntity getInterleaved2of5() {
        return interleaved2of5;
    }
    public void setInterleaved2of5(SymValueEntity interleaved2of5) {
        this.interleaved2of5 = interleaved2of5;
    }

    public SymValueEntity getUpc_a() {
        return upc_a;
    }
    public void setUpc_a(SymValueEntity upc_a) {
        this.upc_a = upc_a;
    }

    public SymValueEntity getUpc_e() {
        return upc_e;
    }
    public void setUpc_e(SymValueEntity upc_e) {
        this.upc_e = upc_e;
    }

    public SymValueEntity getCode93() {
        return code93;
    }
    public void setCode93(SymValueEntity code93) {
        this.code93 = code93;
    }

    public SymValueEntity getAztec() {
        return aztec;
    }
    public void setAztec(SymValueEntity aztec) {
        this.aztec = aztec;
    }

    public SymValueEntity getDatamatrix() {
        return datamatrix;
    }
    public void setDatamatrix(SymValueEntity datamatrix) {
        this.datamatrix = datamatrix;
    }

    /**
     * From here the accessors are written on one line each but behave the same as those above: no
     * checks, no defaults, no copying.
     */
    public SymValueEntity getCodabar() {return codabar;}
    public void setCodabar(SymValueEntity codabar) {this.codabar = codabar;}

    public SymValueEntity getQr() {return qr;}
    public void setQr(SymValueEntity qr) {this.qr = qr;}

    public SymValueEntity getCode11() {return code11;}
    public void setCode11(SymValueEntity code11) {this.code11 = code11;}

    public SymValueEntity getCode128() {return code128;}
    public void setCode128(SymValueEntity code128) {this.code128 = code128;}

    public SymValueEntity getComposite() {return composite;}
    public void setComposite(SymValueEntity composite) {this.composite = composite;}

    public SymValueEntity getMaxicode() {return maxicode;}
    public void setMaxicode(SymValueEntity maxicode) {this.maxicode = maxicode;}

    public SymValueEntity getMicro_pdf417() {return micro_pdf417;}
    public void setMicro_pdf417(SymValueEntity micro_pdf417) {this.micro_pdf417 = micro_pdf417;}

    public SymValueEntity getPdf417() {return pdf417;}
    public void setPdf417(SymValueEntity pdf417) {this.pdf417 = pdf417;}

    /**
     * Accessor names keep the field's underscore, as in getStraight2of5_iata, so reflection- or
     * name-based tools see the raw field spelling.
     */
    public SymValueEntity getStraight2of5_iata() {return straight2of5_iata;}
    public void setStraight2of5_iata(SymValueEntity straight2of5_iata) {this.straight2of5_iata = straight2of5_iata;}

    public SymValueEntity getCodablock_a() {return codablock_a;}
    public void setCodablock_a(SymValueEntity codablock_a) {this.codablock_a = codablock_a;}

    public SymValueEntity getCodablock_f() {return codablock_f;}
    public void setCodablock_f(SymValueEntity codablock_f) {this.codablock_f = codablock_f;}

    public SymValueEntity getMsi() {return msi;}
    public void setMsi(SymValueEntity msi) {this.msi = msi;}

    public SymValueEntity getTlc39() {return tlc39;}
    public void setTlc39(SymValueEntity tlc39) {this.tlc39 = tlc39;}

    public SymValueEntity getTrioptic() {return trioptic;}
    public void setTrioptic(SymValueEntity trioptic) {this.trioptic = trioptic;}

    public SymValueEntity getMatrix2of5() {return matrix2of5;}
    public void setMatrix2of5(SymValueEntity matrix2of5) {this.matrix2of5 = matrix2of5;}

    public SymValueEntity getTelepen() {return telepen;}
    public void setTelepen(SymValueEntity telepen) {this.telepen = telepen;}

    public SymValueEntity getIsbt() {return isbt;}
    public void setIsbt(SymValueEntity isbt) {this.isbt = isbt;}

    public SymValueEntity getStraight2of5_industrial() {return straight2of5_industrial;}
    public void setStraight2of5_industrial(SymValueEntity straight2of5_industrial) {this.straight2of5_industrial = straight2of5_industrial;}

    public SymValueEntity getCoupon_code() {return coupon_code;}
    public void setCoupon_code(SymValueEntity coupon_code) {this.coupon_code = coupon_code;}

    public SymValueEntity getHanxin() {return hanxin;}
    public void setHanxin(SymValueEntity hanxin) {this.hanxin = hanxin;}

    public SymValueEntity getDotcode() {return dotcode;}
    public void setDotcode(SymValueEntity dotcode) {this.dotcode = dotcode;}

    public SymValueEntity getDigimarc() {return digimarc;}
    public void setDigimarc(SymValueEntity digimarc) {this.digimarc = digimarc;}

    public SymValueEntity getChina_post() {return china_post;}
    public void setChina_post(SymValueEntity china_post) {this.china_post = china_post;}

    public SymValueEntity getKorea_post() {return korea_post;}
    public void setKorea_post(SymValueEntity korea_post) {this.korea_post = korea_post;}

    /**
     * Final accessor pair; same null behaviour as the rest, so an absent two_d_postal key reads
     * back as null.
     */
    public SymValueEntity getTwo_d_postal() {return two_d_postal;}
    public void setTwo_d_postal(SymValueEntity two_d_postal) {this.two_d_postal = two_d_postal;}

}
