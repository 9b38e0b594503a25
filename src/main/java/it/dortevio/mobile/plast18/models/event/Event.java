/*
 * Represents one event that arrives as JSON and is stored as a row of the Event table. Each
 * payload field is bound by Jackson through @JsonProperty on both getter and field, and marked for
 * Gson with @Expose, with @SerializedName giving Gson the snake_case key where the field name
 * differs. Columns outside the payload's property order (idDb, dataOra, appid, bid, sync) hold
 * local data. The object moves between Android components as a Parcelable, whose constructor and
 * writeToParcel share one fixed field order. Three helpers reformat dataInizio for display, and
 * codice alone drives equality, hashing and sorting.
 */
package it.dortevio.mobile.plast18.models.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import it.dortevio.mobile.plast18.models.document.Document;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This is the java class for the table that will be persisted into the SQLite DB with ORMLite.
 * This is also the class used for Jackson bindings with the object from the JSON payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "codice", "nome", "nome_alt", "descrizione", "descrizione_alt", "descrizione_tipo_evento", "codice_padiglione", "data_inizio", "data_fine", "giornata_intera", "organizzato_da", "ubicazione", "ubicazione_alt", "id_espositore", "documenti"})
@DatabaseTable(tableName = "Event")
public class Event implements Parcelable, Comparable<Event> {


    // The class-level Jackson settings skip unknown JSON keys on read and omit null properties on
    // write, so any getter here that returns null drops its key from the output.
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Identifier bound from the JSON key id; it is separate from idDb, the row key ORMLite
    // generates locally.
    @JsonProperty("id")
    @Expose
    @DatabaseField(canBeNull = false)
    private String id;


    @JsonProperty("codice")
    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    // Non-null column that is also the only key used by equals, hashCode and compareTo, so it must
    // be set before an Event is compared, hashed or sorted.
    @JsonProperty("codice")
    @Expose
    @DatabaseField(canBeNull = false)
    private String codice;


    @JsonProperty("nome")
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @JsonProperty("nome")
    @Expose
    @DatabaseField(canBeNull = false)
    private String nome;


    @JsonProperty("nome_alt")
    public String getNomeAlt() {
        return nomeAlt;
    }

    public void setNomeAlt(String nomeAlt) {
        this.nomeAlt = nomeAlt;
    }

    // Nullable column; @SerializedName gives Gson the same key Jackson reads through
    // @JsonProperty.
    @JsonProperty("nome_alt")
    @Expose
    @SerializedName("nome_alt")
    @DatabaseField(canBeNull = true)
    private String nomeAlt;


    @JsonProperty("descrizione")
    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    @JsonProperty("descrizione")
    @Expose
    @DatabaseField(canBeNull = false)
    private String descrizione;


    @JsonProperty("descrizione_alt")
    public String getDescrizioneAlt() {
        return descrizioneAlt;
    }

    public void setDescrizioneAlt(String descrizioneAlt) {
        this.descrizioneAlt = descrizioneAlt;
    }

    @JsonProperty("descrizione_alt")
    @Expose
    @SerializedName("descrizione_alt")
    @DatabaseField(canBeNull = true)
    private String descrizioneAlt;


    @JsonProperty("codice_padiglione")
    public String getCodicePadiglione() {
        return codicePadiglione;
    }

    public void setCodicePadiglione(String codicePadiglione) {
        this.codicePadiglione = codicePadiglione;
    }

    @JsonProperty("codice_padiglione")
    @Expose
    @SerializedName("codice_padiglione")
    @DatabaseField(canBeNull = true)
    private String codicePadiglione;


    @JsonProperty("data_inizio")
    public String getDataInizio() {
        return dataInizio;
    }

    public void setDataInizio(String dataInizio) {
        this.dataInizio = dataInizio;
    }

    // Kept as text; getDateTime, getDate1 and getTime expect it in the dd/MM/yyyy HH:mm:ss form.
    @JsonProperty("data_inizio")
    @Expose
    @SerializedName("data_inizio")
    @DatabaseField(canBeNull = true)
    private String dataInizio;


    @JsonProperty("data_fine")
    public String getDataFine() {
        return dataFine;
    }

    public void setDataFine(String dataFine) {
        this.dataFine = dataFine;
    }

    @JsonProperty("data_fine")
    @Expose
    @SerializedName("data_fine")
    @DatabaseField(canBeNull = true)
    private String dataFine;


    @JsonProperty("giornata_intera")
    public Boolean getGiornataIntera() {
        return giornataIntera;
    }

    public void setGiornataIntera(Boolean giornataIntera) {
        this.giornataIntera = giornataIntera;
    }

    // Boxed so a missing value stays null; the Parcel code uses writeValue and readValue for it
    // because those carry null through.
    @JsonProperty("giornata_intera")
    @Expose
    @SerializedName("giornata_intera")
    @DatabaseField(canBeNull = true)
    private Boolean giornataIntera;


    @JsonProperty("organizzato_da")
    public String getOrganizzatoDa() {
        return organizzatoDa;
    }

    public void setOrganizzatoDa(String organizzatoDa) {
        this.organizzatoDa = organizzatoDa;
    }

    @JsonProperty("organizzato_da")
    @Expose
    @SerializedName("organizzato_da")
    @DatabaseField(canBeNull = true)
    private String organizzatoDa;


    @JsonProperty("ubicazione")
    public String getUbicazione() {
        return ubicazione;
    }

    public void setUbicazione(String ubicazione) {
        this.ubicazione = ubicazione;
    }

    @JsonProperty("ubicazione")
    @Expose
    @DatabaseField(canBeNull = true)
    private String ubicazione;

    public String getUbicazioneAlt() {
        return ubicazioneAlt;
    }

    public void setUbicazioneAlt(String ubicazioneAlt) {
        this.ubicazioneAlt = ubicazioneAlt;
    }

    @JsonProperty("ubicazione_alt")
    @Expose
    @DatabaseField(canBeNull = true)
    private String ubicazioneAlt;


    @JsonProperty("id_espositore")
    public String getIdEspositore() {
        return idEspositore;
    }

    public void setIdEspositore(String idEspositore) {
        this.idEspositore = idEspositore;
    }

    @JsonProperty("id_espositore")
    @Expose
    @SerializedName("id_espositore")
    @DatabaseField(canBeNull = true)
    private String idEspositore;


    @JsonProperty("descrizione_tipo_evento")
    public String getDescrizioneTipoEvento() {
        return descrizioneTipoEvento;
    }

    public void setDescrizioneTipoEvento(String descrizioneTipoEvento) {
        this.descrizioneTipoEvento = descrizioneTipoEvento;
    }

    @JsonProperty("descrizione_tipo_evento")
    @Expose
    @SerializedName("descrizione_tipo_evento")
    @DatabaseField(canBeNull = true)
    private String descrizioneTipoEvento;


    @JsonProperty("documenti")
    public List<Document> getDocumenti() {
        return documenti;
    }

    public void setDocumenti(List<Document> documenti) {
        this.documenti = documenti;
    }

    // Has no @DatabaseField, so ORMLite does not store it in the Event table; it travels only
    // through JSON and the Parcel.
    @JsonProperty("documenti")
    @Expose
    private List<Document> documenti;


    // ORMLite fills this auto-increment key when the row is created; it is not written to the
    // Parcel, so an Event rebuilt from a Parcel has it null.
    @DatabaseField(generatedId = true)
    private Integer idDb;

    @DatabaseField(canBeNull = true)
    private String dataOra;

    @DatabaseField(canBeNull = true)
    private String appid;

    @DatabaseField(canBeNull = true)
    private String bid;

    // Primitive int, so an unset value is 0, matching the column default.
    @DatabaseField(defaultValue = "0")
    int sync;

    // Parses dataInizio with dd/MM/yyyy HH:mm:ss and renders it as dd/MM/yyyy, a literal h, then
    // HH:mm, dropping the seconds; both formats use the default time zone, so the clock time is
    // unchanged. Text that does not parse is logged and null is returned.
    public String getDateTime() {
        // Built per call; SimpleDateFormat keeps mutable parse state, so one shared instance would
        // need synchronization.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy 'h' HH:mm");
        Date date = null;
        String convertedDate = null;

        try {
            date = sdf.parse(getDataInizio());
            convertedDate = df.format(date);

        } catch (ParseException e) {

            e.printStackTrace();

        }


        return convertedDate;
    }

    // Same parse as getDateTime, but renders only the day and the full month name (dd MMMM),
    // spelled in the default locale; returns null when dataInizio does not match.
    public String getDate1() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        DateFormat df = new SimpleDateFormat("dd MMMM");
        Date date = null;
        String convertedDate = null;

        try {
            date = sdf.parse(getDataInizio());
            convertedDate = df.format(date);

        } catch (ParseException e) {

            e.printStackTrace();

        }


        return convertedDate;
    }

    // Keeps only hours and minutes in 24-hour form: an input ending in 14:30:45 gives 14:30; null
    // when parsing fails.
    public String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        DateFormat df = new SimpleDateFormat("HH:mm");
        Date date = null;
        String convertedDate = null;

        try {
            date = sdf.parse(getDataInizio());
            convertedDate = df.format(date);

        } catch (ParseException e) {

            e.printStackTrace();

        }


        return convertedDate;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getDataOra() {
        return dataOra;
    }

    public void setDataOra(String dataOra) {
        this.dataOra = dataOra;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public Event() {

    }

    // Reads fields in exactly the order writeToParcel writes them; Parcel values carry no names,
    // so changing the order or set of fields on one side alone shifts every later read.
    public Event(Parcel source) {

        /*
         * Reconstruct from the Parcel
         */
        setId(source.readString());
        setCodice(source.readString());
        setNome(source.readString());
        setNomeAlt(source.readString());
        setDescrizione(source.readString());
        setDescrizioneAlt(source.readString());
        setCodicePadiglione(source.readString());
        setDataInizio(source.readString());
        setDataFine(source.readString());
        // readValue pairs with writeValue and restores a null Boolean as null; no class loader is
        // needed to read a Boolean.
        setGiornataIntera((Boolean) source.readValue(null));
        setOrganizzatoDa(source.readString());
        setUbicazione(source.readString());
        setUbicazioneAlt(source.readString());
        setIdEspositore(source.readString());
        setDescrizioneTipoEvento(source.readString());
        // readArrayList returns null when writeList was given null; Document's class loader lets
        // elements written as Parcelables be recreated.
        setDocumenti(source.readArrayList(Document.class.getClassLoader()));
        setAppid(source.readString());
        setBid(source.readString());
        setDataOra(source.readString());
        setSync(source.readInt());
    }

    // Writes the payload fields first, then the local appid, bid, dataOra and sync.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getId());

        dest.writeString(getCodice());

        dest.writeString(getNome());

        dest.writeString(getNomeAlt());

        dest.writeString(getDescrizione());

        dest.writeString(getDescrizioneAlt());

        dest.writeString(getCodicePadiglione());

        dest.writeString(getDataInizio());

        dest.writeString(getDataFine());

        dest.writeValue(getGiornataIntera());

        dest.writeString(getOrganizzatoDa());

        dest.writeString(getUbicazione());

        dest.writeString(getUbicazioneAlt());

        dest.writeString(getIdEspositore());

        dest.writeString(getDescrizioneTipoEvento());

        // writeList writes a length, then each element through writeValue, so every Document must
        // be a type Parcel can write.
        dest.writeList(getDocumenti());

        dest.writeString(getAppid());

        dest.writeString(getBid());

        dest.writeString(getDataOra());

        dest.writeInt(getSync());
    }

    // Android looks up this static field by name to rebuild Event instances and arrays from a
    // Parcel, so it must stay public, static and named CREATOR.
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    // 0 because no file descriptors are written.
    @Override
    public int describeContents() {
        return 0;
    }

    // Two events are equal when their codice strings match, whatever the other fields hold; a null
    // or non-Event argument fails the instanceof check and gives false.
    @Override
    public boolean equals(Object o) {
        boolean sameCode = false;

        if (this == o) {
            return true;
        }

        if (o instanceof Event) {
            // make sure that we are working with another Event
            Event other = (Event) o;
            sameCode = getCodice().equals(other.getCodice());
        }

        return sameCode;
    }

    // Derived from codice alone, matching equals, so a hash set keeps only one event per codice.
    @Override
    public int hashCode() {
        return getCodice().hashCode();
    }

    // Orders by codice in String's lexicographic order, not numerically: A10 sorts before A2
    // because '1' precedes '2'. Consistent with equals, since both use only codice.
    @Override
    public int compareTo(Event event) {
        return getCodice().compareTo(event.getCodice());
    }

}
