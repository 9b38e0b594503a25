/*
 * Holds a JSON-mapped record of string codes, two Integers, a nested Manifestazioni and a
 * Timestamp, and makes it Parcelable. writeToParcel writes the fourteen fields in declaration
 * order, and the Parcel constructor reads them back in the identical order. The nested
 * Manifestazioni writes its own Edizioni, Locazione and Mappe, so the whole object tree travels in
 * one Parcel. Any field added, removed or reordered must be mirrored on both sides.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Extra implements Parcelable{
    @Expose
    private String checkcode;
    @Expose
    private String codbuyer;
    @Expose
    private String codespo;
    @Expose
    private String codexpopage;
    @Expose
    private String codiceespositoreexpopage;
    @Expose
    private String espositore;
    /**
     * An Integer rather than an int, so a value absent from the JSON stays null. writeValue below
     * keeps that null through the Parcel.
     */
    @Expose
    private Integer flagappuntamentoextra;
    @Expose
    private Integer id;
    @Expose
    private String idmanif;
    @Expose
    private String idmeeting;
    @Expose
    private Manifestazioni manifestazioni;
    @Expose
    private String note;
    @Expose
    private String status;
    @Expose
    private Timestamp timestamp;

    /**
     *
     * @return
     * The checkcode
     */
    public String getCheckcode() {
        return checkcode;
    }

    /**
     *
     * @param checkcode
     * The checkcode
     */
    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    /**
     *
     * @return
     * The codbuyer
     */
    public String getCodbuyer() {
        return codbuyer;
    }

    /**
     *
     * @param codbuyer
     * The codbuyer
     */
    public void setCodbuyer(String codbuyer) {
        this.codbuyer = codbuyer;
    }

    /**
     *
     * @return
     * The codespo
     */
    public String getCodespo() {
        return codespo;
    }

    /**
     *
     * @param codespo
     * The codespo
     */
    public void setCodespo(String codespo) {
        this.codespo = codespo;
    }

    /**
     *
     * @return
     * The codexpopage
     */
    public String getCodexpopage() {
        return codexpopage;
    }

    /**
     *
     * @param codexpopage
     * The codexpopage
     */
    public void setCodexpopage(String codexpopage) {
        this.codexpopage = codexpopage;
    }

    /**
     *
     * @return
     * The codiceespositoreexpopage
     */
    public String getCodiceespositoreexpopage() {
        return codiceespositoreexpopage;
    }

    /**
     *
     * @param codiceespositoreexpopage
     * The codiceespositoreexpopage
     */
    public void setCodiceespositoreexpopage(String codiceespositoreexpopage) {
        this.codiceespositoreexpopage = codiceespositoreexpopage;
    }

    /**
     *
     * @return
     * The espositore
     */
    public String getEspositore() {
        return espositore;
    }

    /**
     *
     * @param espositore
     * The espositore
     */
    public void setEspositore(String espositore) {
        this.espositore = espositore;
    }

    /**
     *
     * @return
     * The flagappuntamentoextra
     */
    public Integer getFlagappuntamentoextra() {
        return flagappuntamentoextra;
    }

    /**
     *
     * @param flagappuntamentoextra
     * The flagappuntamentoextra
     */
    public void setFlagappuntamentoextra(Integer flagappuntamentoextra) {
        this.flagappuntamentoextra = flagappuntamentoextra;
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The idmanif
     */
    public String getIdmanif() {
        return idmanif;
    }

    /**
     *
     * @param idmanif
     * The idmanif
     */
    public void setIdmanif(String idmanif) {
        this.idmanif = idmanif;
    }

    /**
     *
     * @return
     * The idmeeting
     */
    public String getIdmeeting() {
        return idmeeting;
    }

    /**
     *
     * @param idmeeting
     * The idmeeting
     */
    public void setIdmeeting(String idmeeting) {
        this.idmeeting = idmeeting;
    }

    /**
     *
     * @return
     * The manifestazioni
     */
    public Manifestazioni getManifestazioni() {
        return manifestazioni;
    }

    /**
     *
     * @param manifestazioni
     * The manifestazioni
     */
    public void setManifestazioni(Manifestazioni manifestazioni) {
        this.manifestazioni = manifestazioni;
    }

    /**
     *
     * @return
     * The note
     */
    public String getNote() {
        return note;
    }

    /**
     *
     * @param note
     * The note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     *
     * @return
     * The timestamp
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     *
     * @param timestamp
     * The timestamp
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * No-argument constructor for JSON or manual construction; all fields start as null.
     */
    public Extra(){

    }

    /**
     * Reads in exactly the order writeToParcel wrote: six strings, two Integers, two strings,
     * Manifestazioni, two strings, Timestamp. If, for example, idmanif were read before id,
     * readString would consume the Integer's tagged bytes and every later field would be shifted.
     */
    public Extra(Parcel in){
        this.setCheckcode(in.readString());
        this.setCodbuyer(in.readString());
        this.setCodespo(in.readString());
        this.setCodexpopage(in.readString());
        this.setCodiceespositoreexpopage(in.readString());
        this.setEspositore(in.readString());
        // readValue returns an Integer or null, depending on the type tag that writeValue stored.
        // The cast accepts null, but unboxing a null result to int would throw
        // NullPointerException.
        this.setFlagappuntamentoextra((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setId((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setIdmanif(in.readString());
        this.setIdmeeting(in.readString());
        // writeValue stored a Parcelable tag and the class name, so readValue uses the
        // Manifestazioni class loader to resolve that name and calls its CREATOR. That CREATOR in
        // turn reads the Manifestazioni fields and their nested objects.
        this.setManifestazioni((Manifestazioni) in.readValue(Manifestazioni.class.getClassLoader()));
        this.setNote(in.readString());
        this.setStatus(in.readString());
        // Timestamp must be read with readValue, not readParcelable, because writeValue at the end
        // of writeToParcel puts a type tag before the parcelable data.
        this.setTimestamp((Timestamp) in.readValue(Timestamp.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString stores null distinctly from an empty string, so each null code returns as
        // null after readString.
        dest.writeString(this.getCheckcode());
        dest.writeString(this.getCodbuyer());
        dest.writeString(this.getCodespo());
        dest.writeString(this.getCodexpopage());
        dest.writeString(this.getCodiceespositoreexpopage());
        dest.writeString(this.getEspositore());
        dest.writeValue(this.getFlagappuntamentoextra());
        dest.writeValue(this.getId());
        dest.writeString(this.getIdmanif());
        dest.writeString(this.getIdmeeting());
        // For a Parcelable, writeValue writes a type tag and then calls writeParcelable with flags
        // 0, not this method's flags; a null writes only a null tag.
        dest.writeValue(this.getManifestazioni());
        dest.writeString(this.getNote());
        dest.writeString(this.getStatus());
        dest.writeValue(this.getTimestamp());
    }

    /**
     * Android finds this field by the name CREATOR to recreate Extra objects and arrays from a
     * Parcel.
     */
    public static final Creator<Extra> CREATOR = new Creator<Extra>() {
        @Override
        public Extra createFromParcel(Parcel source) {
            return new Extra(source);
        }

        @Override
        public Extra[] newArray(int size) {
            return new Extra[size];
        }
    };
}
