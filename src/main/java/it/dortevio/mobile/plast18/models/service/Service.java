/*
 * Holds one service entry read by Gson from JSON, where nome_alt, descrizione_alt and
 * codice_padiglione map onto camel-case fields. The entry can also be passed between Android
 * components as a Parcelable. writeToParcel flattens it into ten strings in a fixed order, and the
 * Parcel constructor reads them back in that same order. CREATOR is the hook Android uses to call
 * that constructor when rebuilding the object.
 */
package it.dortevio.mobile.plast18.models.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Service implements Parcelable {

    @Expose
    private String img;
    @Expose
    private String nome;
    @SerializedName("nome_alt")
    @Expose
    private String nomeAlt;
    @Expose
    private String descrizione;
    @SerializedName("descrizione_alt")
    @Expose
    private String descrizioneAlt;
    @Expose
    private String telefono;
    @Expose
    private String codice;
    @SerializedName("codice_padiglione")
    @Expose
    private String codicePadiglione;

    /**
     * Unlike the fields above, masterId and color have no Gson annotations and are set directly
     * rather than through setters. They still travel through the parcel as its last two strings.
     */
    public String masterId;
    public String color;

    /**
     * 
     * @return
     *     The img
     */
    public String getImg() {
        return img;
    }

    /**
     * 
     * @param img
     *     The img
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * 
     * @return
     *     The nome
     */
    public String getNome() {
        return nome;
    }

    /**
     * 
     * @param nome
     *     The nome
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * 
     * @return
     *     The nomeAlt
     */
    public String getNomeAlt() {
        return nomeAlt;
    }

    /**
     * 
     * @param nomeAlt
     *     The nome_alt
     */
    public void setNomeAlt(String nomeAlt) {
        this.nomeAlt = nomeAlt;
    }

    /**
     * 
     * @return
     *     The descrizione
     */
    public String getDescrizione() {
        return descrizione;
    }

    /**
     * 
     * @param descrizione
     *     The descrizione
     */
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * 
     * @return
     *     The descrizioneAlt
     */
    public String getDescrizioneAlt() {
        return descrizioneAlt;
    }

    /**
     * 
     * @param descrizioneAlt
     *     The descrizione_alt
     */
    public void setDescrizioneAlt(String descrizioneAlt) {
        this.descrizioneAlt = descrizioneAlt;
    }

    /**
     * 
     * @return
     *     The telefono
     */
    public String getTelefono() {
        return telefono;
    }

    /**
     * 
     * @param telefono
     *     The telefono
     */
    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     *
     * @return
     *     The codice
     */
    public String getCodice() {
        return codice;
    }

    /**
     *
     * @param codice
     *     The codice
     */
    public void setCodice(String codice) {
        this.codice = codice;
    }

    /**
     *
     * @return
     *     The codicePadiglione
     */
    public String getCodicePadiglione() {
        return codicePadiglione;
    }

    /**
     *
     * @param codicePadiglione
     *     The codice_padiglione
     */
    public void setCodicePadiglione(String codicePadiglione) {
        this.codicePadiglione = codicePadiglione;
    }

    //Parcelable extension

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Leaves every field null until setters or deserialization fill them.
     */
    public Service() {
    }

    /**
     * Parcel values carry no names, so this read order must match writeToParcel exactly. If two
     * lines were swapped, for example nome and nomeAlt, each value would land in the wrong field
     * with no error. A null written by writeString comes back as null here.
     */
    public Service(Parcel source) {
        this.setImg(source.readString());
        this.setNome(source.readString());
        this.setNomeAlt(source.readString());
        this.setDescrizione(source.readString());
        this.setDescrizioneAlt(source.readString());
        this.setTelefono(source.readString());
        this.setCodice(source.readString());
        this.setCodicePadiglione(source.readString());
        this.masterId = source.readString();
        this.color = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout that the Parcel constructor reads. A new field must be
        // added at the same position in both methods.
        dest.writeString(this.getImg());
        dest.writeString(this.getNome());
        dest.writeString(this.getNomeAlt());
        dest.writeString(this.getDescrizione());
        dest.writeString(this.getDescrizioneAlt());
        dest.writeString(this.getTelefono());
        dest.writeString(this.getCodice());
        dest.writeString(this.getCodicePadiglione());
        dest.writeString(this.masterId);
        dest.writeString(this.color);
    }

    /**
     * Android calls createFromParcel when it unpacks a Service from a Bundle or Intent. newArray
     * gives it typed arrays for lists of services.
     */
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
