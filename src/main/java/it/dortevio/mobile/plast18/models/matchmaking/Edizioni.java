/*
 * Holds a record of three nested objects, a descrizione string and an Integer id, which Gson can
 * fill from JSON and Android can copy through a Parcel. writeToParcel writes the five fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The two sides must change together, or each later field is read from the wrong bytes.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Edizioni implements Parcelable{
    @Expose
    private DataFine dataFine;
    @Expose
    private DataInizio dataInizio;
    @Expose
    private String descrizione;
    @Expose
    private Integer id;
    @Expose
    private Organizzatore organizzatore;

    /**
     *
     * @return
     * The dataFine
     */
    public DataFine getDataFine() {
        return dataFine;
    }

    /**
     *
     * @param dataFine
     * The dataFine
     */
    public void setDataFine(DataFine dataFine) {
        this.dataFine = dataFine;
    }

    /**
     *
     * @return
     * The dataInizio
     */
    public DataInizio getDataInizio() {
        return dataInizio;
    }

    /**
     *
     * @param dataInizio
     * The dataInizio
     */
    public void setDataInizio(DataInizio dataInizio) {
        this.dataInizio = dataInizio;
    }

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
     * The organizzatore
     */
    public Organizzatore getOrganizzatore() {
        return organizzatore;
    }

    /**
     *
     * @param organizzatore
     * The organizzatore
     */
    public void setOrganizzatore(Organizzatore organizzatore) {
        this.organizzatore = organizzatore;
    }

    /**
     * No-argument constructor for building the object from JSON or by hand instead of from a
     * Parcel; every field stays null until a setter runs.
     */
    public Edizioni(){

    }

    public Edizioni(Parcel in){
        // readParcelable first reads the class name that writeParcelable wrote, then that class's
        // contents. It returns null when a null was written, so an absent DataFine, DataInizio or
        // Organizzatore comes back as null.
        this.setDataFine((DataFine) in.readParcelable(DataFine.class.getClassLoader()));
        this.setDataInizio((DataInizio) in.readParcelable(DataInizio.class.getClassLoader()));
        this.setDescrizione(in.readString());
        // The id uses readValue rather than readInt, so a null Integer, which writeValue stores as
        // a null tag, comes back as null instead of failing on unboxing.
        this.setId((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setOrganizzatore((Organizzatore) in.readParcelable(Organizzatore.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract: DataFine, DataInizio, descrizione, id, organizzatore. It
        // matches the Parcel constructor step for step.
        dest.writeParcelable(this.getDataFine(), flags);
        dest.writeParcelable(this.getDataInizio(), flags);
        dest.writeString(this.getDescrizione());
        dest.writeValue(this.getId());
        dest.writeParcelable(this.getOrganizzatore(), flags);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild single instances and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<Edizioni> CREATOR = new Parcelable.Creator<Edizioni>() {
        @Override
        public Edizioni createFromParcel(Parcel source) {
            return new Edizioni(source);
        }

        @Override
        public Edizioni[] newArray(int size) {
            return new Edizioni[size];
        }
    };
}
