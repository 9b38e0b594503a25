/*
 * A document record that ORMLite stores in the Document table, that Jackson and Gson bind from a
 * JSON payload, and that Android passes between components as a Parcelable. The payload supplies
 * id, titolo, descrizione, nome_file, dimensioni and numero_pagine, while idDb, appid, bid, sync
 * and id_event are set locally; dateTime and exhibitor are columns that Gson also exposes. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order. getDate
 * turns the stored dateTime string into a day-only form.
 */
package it.dortevio.mobile.plast18.models.document;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the java class for the table that will be persisted into the SQLite DB with ORMLite.
 * This is also the class used for Jackson bindings with the object from the JSON payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "titolo", "descrizione", "nome_file", "dimensioni", "numero_pagine"})
@DatabaseTable(tableName = "Document")
public class Document implements Parcelable {


    // Not a database column, so this value is kept only in memory and in the Parcel.
    private String id_event;

    // The column is NOT NULL, so a row can't be saved while id is still null.
    @JsonProperty("id")
    @Expose
    @DatabaseField(canBeNull = false)
    private String id;

    @JsonProperty("titolo")
    @Expose
    @DatabaseField(canBeNull = true)
    private String titolo;

    @JsonProperty("descrizione")
    @Expose
    @DatabaseField(canBeNull = true)
    private String descrizione;

    @JsonProperty("nome_file")
    @Expose
    @SerializedName("nome_file")
    @DatabaseField(canBeNull = true)
    private String nomeFile;

    @JsonProperty("dimensioni")
    @Expose
    @DatabaseField(canBeNull = true)
    private String dimensioni;

    @JsonProperty("numero_pagine")
    @Expose
    @SerializedName("numero_pagine")
    @DatabaseField(canBeNull = true)
    private String numeroPagine;

    // ORMLite assigns this key on insert. It is a boxed Integer, so it stays null until the row
    // has been saved.
    @DatabaseField(generatedId = true)
    private Integer idDb;

    // NOT NULL column, expected in the "dd/MM/yyyy hh:mm:ss" form that getDate parses.
    @Expose
    @DatabaseField(canBeNull = false)
    private String dateTime;

    @Expose
    @DatabaseField(canBeNull = true)
    private String exhibitor;

    @DatabaseField(canBeNull = true)
    private String appid;

    @DatabaseField(canBeNull = true)
    private String bid;

    // New rows start at 0 when no value is given for this column.
    @DatabaseField(defaultValue = "0")
    int sync;

    // Not a column and not written to the Parcel, so it is lost when a Document is rebuilt from a
    // Parcel.
    public String bflag;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("titolo")
    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    @JsonProperty("descrizione")
    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    @JsonProperty("nome_file")
    public String getNomeFile() {
        return nomeFile;
    }

    public void setNomeFile(String nomeFile) {
        this.nomeFile = nomeFile;
    }

    @JsonProperty("dimensioni")
    public String getDimensioni() {
        return dimensioni;
    }

    public void setDimensioni(String dimensioni) {
        this.dimensioni = dimensioni;
    }

    @JsonProperty("numero_pagine")
    public String getNumeroPagine() {
        return numeroPagine;
    }

    public void setNumeroPagine(String numeroPagine) {
        this.numeroPagine = numeroPagine;
    }

    public Integer getIdDb() {
        return idDb;
    }

    public void setIdDb(Integer idDb) {
        this.idDb = idDb;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(String exhibitor) {
        this.exhibitor = exhibitor;
    }

    public String getId_event() {
        return id_event;
    }

    public void setId_event(String id_event) {
        this.id_event = id_event;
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

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    public Document() {

    }

    // Reads the fields in exactly the order writeToParcel writes them; if the two orders differ,
    // values end up in the wrong fields.
    public Document(Parcel source) {

        /*
         * Reconstruct from the Parcel
         */
        setId(source.readString());
        setTitolo(source.readString());
        setDescrizione(source.readString());
        setNomeFile(source.readString());
        setDimensioni(source.readString());
        setNumeroPagine(source.readString());
        setId_event(source.readString());
        setAppid(source.readString());
        setBid(source.readString());
        setSync(source.readInt());
        setDateTime(source.readString());
        setExhibitor(source.readString());
        // readValue pairs with writeValue, so a null idDb for an unsaved row comes back as null.
        setIdDb((Integer) source.readValue(Integer.class.getClassLoader()));

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getId());
        dest.writeString(getTitolo());
        dest.writeString(getDescrizione());
        dest.writeString(getNomeFile());
        dest.writeString(getDimensioni());
        dest.writeString(getNumeroPagine());
        dest.writeString(getId_event());
        dest.writeString(getAppid());
        dest.writeString(getBid());
        dest.writeInt(getSync());
        dest.writeString(getDateTime());
        dest.writeString(getExhibitor());
        // writeValue is used instead of writeInt so that a null idDb can be written.
        dest.writeValue(getIdDb());

    }

    // Android uses this creator to rebuild Document objects and arrays from a Parcel.
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel source) {
            return new Document(source);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    // Parses dateTime with the stored pattern and formats it again as "dd-MM-yyyy", so the time of
    // day is dropped.
    public String getDate() {
        // The pattern uses "hh", the 1–12 hour field.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        SimpleDateFormat df;

        df = new SimpleDateFormat("dd-MM-yyyy");

        Date date = null;
        String convertedDate = null;

        try {
            date = sdf.parse(getDateTime());

            convertedDate = df.format(date);

        } catch (ParseException e) {

            // If parsing fails, the stack trace is printed and convertedDate stays null, so
            // callers get null.
            e.printStackTrace();

        }


        return convertedDate;
    }

}
