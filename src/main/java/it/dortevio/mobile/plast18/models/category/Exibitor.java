/*
 * An exhibitor record that has three lives. It is deserialised from JSON by Jackson and Gson,
 * persisted as a row of the ORMLite "Exibitor" table, and passed between components as a
 * Parcelable. Only fields with @DatabaseField are stored, so the nested padre, categorie, eventi,
 * documenti and marchi exist only after JSON parsing or parcel transfer. Fields without JSON
 * annotations (idPadre, category, categoryAlt, marchiDescription, appid, bid, sync, from,
 * dateTime) are filled through setters. The Parcel constructor and writeToParcel carry every field
 * in one fixed order.
 */
package it.dortevio.mobile.plast18.models.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import it.dortevio.mobile.plast18.models.document.Document;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = "Exibitor")
public class Exibitor implements Parcelable {

    /**
     * A local key generated by the database, separate from the server id. It has no JSON
     * annotation.
     */
    @DatabaseField(generatedId = true)
    private Integer idDb;

    @JsonProperty("id")
    @Expose
    @DatabaseField(canBeNull = false)
    private String id;

    @JsonProperty("descrizione")
    @Expose
    @DatabaseField(canBeNull = true)
    private String descrizione;

    @JsonProperty("telefono")
    @Expose
    @DatabaseField(canBeNull = true)
    private String telefono;

    @JsonProperty("email")
    @Expose
    @DatabaseField(canBeNull = true)
    private String email;

    @JsonProperty("indirizzo")
    @Expose
    @DatabaseField(canBeNull = true)
    private String indirizzo;

    @JsonProperty("citta")
    @Expose
    @DatabaseField(canBeNull = true)
    private String citta;

    @JsonProperty("stato")
    @Expose
    @DatabaseField(canBeNull = true)
    private String stato;

    @JsonProperty("codice")
    @Expose
    @DatabaseField(canBeNull = true)
    private String codice;

    @JsonProperty("sitoweb")
    @Expose
    @DatabaseField(canBeNull = true)
    private String sitoweb;

    @JsonProperty("cap")
    @Expose
    @DatabaseField(canBeNull = true)
    private String cap;

    @JsonProperty("fax")
    @Expose
    @DatabaseField(canBeNull = true)
    private String fax;

    /**
     * The JSON key uses an underscore, so it is named explicitly for Jackson and for Gson.
     */
    @JsonProperty("codice_stand")
    @Expose
    @SerializedName("codice_stand")
    @DatabaseField(canBeNull = true)
    private String codiceStand;

    @JsonProperty("codice_padiglione")
    @Expose
    @SerializedName("codice_padiglione")
    @DatabaseField(canBeNull = true)
    private String codicePadiglione;

    @JsonProperty("flg_associato")
    @Expose
    @DatabaseField(canBeNull = true)
    private String flg_associato;

    @JsonProperty("ibag_available")
    @Expose
    @DatabaseField(canBeNull = true)
    private String ibag_available;

    @JsonProperty("padre")
    @Expose
    private Padre padre;

    /**
     * Like the other lists below, it starts empty and is not a database column, so a row read back
     * from the table leaves it empty.
     */
    @JsonProperty("categorie")
    @Expose
    private List<Categorie> categorie = new ArrayList<>();

    @JsonProperty("eventi")
    @Expose
    private List<Eventi> eventi = new ArrayList<>();

    @JsonProperty("documenti")
    @Expose
    private List<Document> documenti = new ArrayList<>();

    @JsonProperty("marchi")
    @Expose
    private List<String> marchi = new ArrayList<>();

    /**
     * A flat column for the parent id that getIdPadre prefers over padre.
     */
    @DatabaseField(canBeNull = true)
    private String idPadre;

    /**
     * Category text is stored as plain columns, unlike the categorie list.
     */
    @DatabaseField(canBeNull = true)
    private String category;

    @DatabaseField(canBeNull = true)
    private String categoryAlt;

    /**
     * Neither a JSON nor a database field. It survives only in memory and through the parcel.
     */
    private String marchiDescription;

    @DatabaseField(canBeNull = true)
    private String appid;

    @DatabaseField(canBeNull = true)
    private String bid;

    /**
     * The database uses the value 0 when the column is left unset, which matches the Java default
     * of the int.
     */
    @DatabaseField(defaultValue = "0")
    private int sync;

    @DatabaseField(defaultValue = "0")
    private int from;

    @DatabaseField(canBeNull = true)
    private String dateTime;

    public Exibitor() {
    }

    public Exibitor(Parcel in) {
        // readValue, paired with writeValue, keeps a null idDb as null, which readInt could not
        // do.
        idDb = (Integer) in.readValue(Integer.class.getClassLoader());
        id = in.readString();
        descrizione = in.readString();
        telefono = in.readString();
        email = in.readString();
        indirizzo = in.readString();
        citta = in.readString();
        stato = in.readString();
        codice = in.readString();
        sitoweb = in.readString();
        cap = in.readString();
        fax = in.readString();
        codiceStand = in.readString();
        codicePadiglione = in.readString();
        flg_associato = in.readString();
        ibag_available = in.readString();
        // These reads must follow the write order exactly. The class loaders let Android recreate
        // the Parcelable elements of each list.
        padre = (Padre) in.readParcelable(Padre.class.getClassLoader());
        categorie = in.readArrayList(Categorie.class.getClassLoader());
        eventi = in.readArrayList(Eventi.class.getClassLoader());
        documenti = in.readArrayList(Document.class.getClassLoader());
        // createStringArrayList pairs with writeStringList in writeToParcel.
        marchi = in.createStringArrayList();
        idPadre = in.readString();
        category = in.readString();
        categoryAlt = in.readString();
        marchiDescription = in.readString();
        appid = in.readString();
        bid = in.readString();
        sync = in.readInt();
        from = in.readInt();
        dateTime = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public String getStato() {
        return stato;
    }

    public void setStato(String stato) {
        this.stato = stato;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getSitoweb() {
        return sitoweb;
    }

    public void setSitoweb(String sitoweb) {
        this.sitoweb = sitoweb;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCodiceStand() {
        return codiceStand;
    }

    public void setCodiceStand(String codiceStand) {
        this.codiceStand = codiceStand;
    }

    public String getCodicePadiglione() {
        return codicePadiglione;
    }

    public void setCodicePadiglione(String codicePadiglione) {
        this.codicePadiglione = codicePadiglione;
    }

    public String getFlg_associato() {
        return flg_associato;
    }

    public void setFlg_associato(String flg_associato) {
        this.flg_associato = flg_associato;
    }

    public String getIbag_available() {
        return ibag_available;
    }

    public void setIbag_available(String ibag_available) {
        this.ibag_available = ibag_available;
    }

    public Padre getPadre() {
        return padre;
    }

    public List<Categorie> getCategorie() {
        return categorie;
    }

    public List<Eventi> getEventi() {
        return eventi;
    }

    public List<Document> getDocumenti() {
        return documenti;
    }

    public List<String> getMarchi() {
        return marchi;
    }

    public String getIdPadre() {
        // The stored column wins. When it is null, the parent's id is used, and the result is null
        // when both are missing. An Exibitor parsed from JSON with no idPadre and a padre whose id
        // is "7" returns "7".
        return idPadre != null || padre == null ? idPadre : padre.getId();
    }

    public void setIdPadre(String idPadre) {
        this.idPadre = idPadre;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryAlt() {
        return categoryAlt;
    }

    public void setCategoryAlt(String categoryAlt) {
        this.categoryAlt = categoryAlt;
    }

    public String getMarchiDescription() {
        return marchiDescription;
    }

    public void setMarchiDescription(String marchiDescription) {
        this.marchiDescription = marchiDescription;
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

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDate() {
        // Parses dateTime in the form "dd/MM/yyyy HH:mm:ss" and returns only the "dd/MM/yyyy"
        // part, dropping the time. Both formatters are built per call with the default locale.
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        DateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy");
        String date = null;
        try {
            date = outFormat.format(desiredFormat.parse(getDateTime()));
        } catch (ParseException e) {
            // A dateTime that does not match the input pattern is logged, and the method returns
            // null.
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores the nullable Integer together with a type marker, which the Parcel
        // constructor's readValue expects.
        dest.writeValue(idDb);
        dest.writeString(id);
        dest.writeString(descrizione);
        dest.writeString(telefono);
        dest.writeString(email);
        dest.writeString(indirizzo);
        dest.writeString(citta);
        dest.writeString(stato);
        dest.writeString(codice);
        dest.writeString(sitoweb);
        dest.writeString(cap);
        dest.writeString(fax);
        dest.writeString(codiceStand);
        dest.writeString(codicePadiglione);
        dest.writeString(flg_associato);
        dest.writeString(ibag_available);
        // The nested objects are written in place, so the receiver gets its own copies.
        dest.writeParcelable(padre, flags);
        // writeList writes each element with writeValue, so the Parcelable types of Categorie,
        // Eventi and Document are kept for readArrayList.
        dest.writeList(categorie);
        dest.writeList(eventi);
        dest.writeList(documenti);
        dest.writeStringList(marchi);
        dest.writeString(idPadre);
        dest.writeString(category);
        dest.writeString(categoryAlt);
        dest.writeString(marchiDescription);
        dest.writeString(appid);
        dest.writeString(bid);
        dest.writeInt(sync);
        dest.writeInt(from);
        dest.writeString(dateTime);
    }

    /**
     * The Parcelable contract requires this CREATOR, which rebuilds an Exibitor through the Parcel
     * constructor in the same field order.
     */
    public static final Parcelable.Creator<Exibitor> CREATOR = new Parcelable.Creator<Exibitor>() {
        @Override
        public Exibitor createFromParcel(Parcel source) {
            return new Exibitor(source);
        }

        @Override
        public Exibitor[] newArray(int size) {
            return new Exibitor[size];
        }
    };
}
