/*
 * Holds a JSON record of six strings, three Integers and a Timestamp, with several fields bound to
 * snake_case JSON keys, and copies it through a Parcel. writeToParcel emits the ten fields in
 * declaration order, and the Parcel constructor reads them back in the same order. Unlike Extra,
 * this class sends its Timestamp through writeParcelable and readParcelable. The two classes
 * therefore encode the same type differently, and each class's read and write calls must stay
 * paired.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mappe implements Parcelable{
    @Expose
    private String descrizione;
    @Expose
    private Integer flgQuartiere;
    /**
     * Gson reads this field from the JSON key gml_servizi_url. The Java field name can change
     * without affecting parsing, but changing the annotation value changes which key is read.
     */
    @Expose
    @SerializedName("gml_servizi_url")
    private String gmlServiziUrl;
    /**
     * Bound to the JSON key gml_url.
     */
    @Expose
    @SerializedName("gml_url")
    private String gmlUrl;
    @Expose
    private Integer id;
    /**
     * Bound to the JSON key id_manifestazione; it holds only an Integer, not a Manifestazioni
     * object.
     */
    @Expose
    @SerializedName("id_manifestazione")
    private Integer idManifestazione;
    /**
     * Bound to the JSON key info_json_url.
     */
    @Expose
    @SerializedName("info_json_url")
    private String infoJsonUrl;
    @Expose
    private String nomeFile;
    @Expose
    private String padiglione;
    @Expose
    private Timestamp timestamp;

    /**
     *
     * @return
     * The descrizione
     */
    public String getDescrizione() {
        return descrizione;
    }

    /**
     *
     * @param descrizione
     * The descrizione
     */
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     *
     * @return
     * The flgQuartiere
     */
    public Integer getFlgQuartiere() {
        return flgQuartiere;
    }

    /**
     *
     * @param flgQuartiere
     * The flgQuartiere
     */
    public void setFlgQuartiere(Integer flgQuartiere) {
        this.flgQuartiere = flgQuartiere;
    }

    /**
     *
     * @return
     * The gmlServiziUrl
     */
    public String getGmlServiziUrl() {
        return gmlServiziUrl;
    }

    /**
     *
     * @param gmlServiziUrl
     * The gml_servizi_url
     */
    public void setGmlServiziUrl(String gmlServiziUrl) {
        this.gmlServiziUrl = gmlServiziUrl;
    }

    /**
     *
     * @return
     * The gmlUrl
     */
    public String getGmlUrl() {
        return gmlUrl;
    }

    /**
     *
     * @param gmlUrl
     * The gml_url
     */
    public void setGmlUrl(String gmlUrl) {
        this.gmlUrl = gmlUrl;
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
     * The idManifestazione
     */
    public Integer getIdManifestazione() {
        return idManifestazione;
    }

    /**
     *
     * @param idManifestazione
     * The id_manifestazione
     */
    public void setIdManifestazione(Integer idManifestazione) {
        this.idManifestazione = idManifestazione;
    }

    /**
     *
     * @return
     * The infoJsonUrl
     */
    public String getInfoJsonUrl() {
        return infoJsonUrl;
    }

    /**
     *
     * @param infoJsonUrl
     * The info_json_url
     */
    public void setInfoJsonUrl(String infoJsonUrl) {
        this.infoJsonUrl = infoJsonUrl;
    }

    /**
     *
     * @return
     * The nomeFile
     */
    public String getNomeFile() {
        return nomeFile;
    }

    /**
     *
     * @param nomeFile
     * The nomeFile
     */
    public void setNomeFile(String nomeFile) {
        this.nomeFile = nomeFile;
    }

    /**
     *
     * @return
     * The padiglione
     */
    public String getPadiglione() {
        return padiglione;
    }

    /**
     *
     * @param padiglione
     * The padiglione
     */
    public void setPadiglione(String padiglione) {
        this.padiglione = padiglione;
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
     * No-argument constructor for Gson or manual construction; every field starts as null.
     */
    public Mappe(){

    }

    /**
     * Reads in writeToParcel order: string, Integer, string, string, Integer, Integer, string,
     * string, string, Timestamp. For example, reading gmlUrl before gmlServiziUrl would not fail,
     * because both are strings; the two URLs would silently trade places.
     */
    public Mappe(Parcel in){
        this.setDescrizione(in.readString());
        this.setFlgQuartiere((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setGmlServiziUrl(in.readString());
        this.setGmlUrl(in.readString());
        this.setId((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setIdManifestazione((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setInfoJsonUrl(in.readString());
        this.setNomeFile(in.readString());
        this.setPadiglione(in.readString());
        // readParcelable matches the writeParcelable in writeToParcel: class name first, then
        // contents, with a null giving back null. Using readValue here would misread, because
        // writeParcelable writes no leading type tag.
        this.setTimestamp((Timestamp) in.readParcelable(Timestamp.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getDescrizione());
        dest.writeValue(this.getFlgQuartiere());
        dest.writeString(this.getGmlServiziUrl());
        dest.writeString(this.getGmlUrl());
        dest.writeValue(this.getId());
        dest.writeValue(this.getIdManifestazione());
        dest.writeString(this.getInfoJsonUrl());
        dest.writeString(this.getNomeFile());
        dest.writeString(this.getPadiglione());
        // This method's flags are passed on to Timestamp.writeToParcel, whereas writeValue would
        // have passed 0.
        dest.writeParcelable(this.getTimestamp(), flags);
    }

    /**
     * Android finds this field by the name CREATOR; Manifestazioni reaches it through readValue
     * when it rebuilds its nested Mappe.
     */
    public static final Parcelable.Creator<Mappe> CREATOR = new Parcelable.Creator<Mappe>() {
        @Override
        public Mappe createFromParcel(Parcel source) {
            return new Mappe(source);
        }

        @Override
        public Mappe[] newArray(int size) {
            return new Mappe[size];
        }
    };
}
