/*
 * Models a tree of categories, each with its own child categories and exhibitors, and maps it in
 * four ways: Jackson and Gson for JSON, ORMLite for a table named by TAG, and Parcelable for
 * passing between Android components. Jackson skips unknown keys on input and leaves null fields
 * out of its output. Only idDb, id, descrizione and descrizioneAlt are database columns, so the
 * two lists, numeroFigli and image do not survive a round trip through the table. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package it.dortevio.mobile.plast18.models.category;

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

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = Category.TAG)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",

        "descrizione",
        "descrizione_alt",
        "numero_figli",

        "categories",
        "exibitors"
})

public class Category implements Parcelable {

    final static String TAG = "Category";

    // ORMLite assigns this key on insert. It is not written to the Parcel, so a Category rebuilt
    // from a Parcel has idDb 0 until it is stored or set.
    @DatabaseField(generatedId = true)
    private int idDb;

    @JsonProperty("categories")
    @Expose
    private List<Category> categories = new ArrayList<>();

    @JsonProperty("exibitors")
    @Expose
    private ArrayList<Exibitor> exibitors = new ArrayList<>();

    // canBeNull = false makes ORMLite reject an insert whose id is null.
    @JsonProperty("id")
    @Expose
    @DatabaseField(canBeNull = false)
    private String id;

    @JsonProperty("descrizione")
    @Expose
    @DatabaseField(canBeNull = true)
    private String descrizione;

    @JsonProperty("descrizione_alt")
    @Expose
    @SerializedName("descrizione_alt")
    @DatabaseField(canBeNull = true)
    private String descrizioneAlt;

    @JsonProperty("numero_figli")
    @Expose
    @SerializedName("numero_figli")
    private String numeroFigli;

    // image is missing from @JsonPropertyOrder, so Jackson writes it after the listed properties.
    @JsonProperty("image")
    @Expose
    private String image;

    /**
     * No args constructor for use in serialization
     *
     */
    public Category() {
    }

    // Reads the values in the exact order writeToParcel wrote them: five strings, then the
    // exhibitor list, then the child list. Swapping any two reads would put values into the wrong
    // fields. A list written as null comes back as null, not as an empty list.
    public Category(Parcel on) {
        setId(on.readString());
        setDescrizione(on.readString());
        setDescrizioneAlt(on.readString());
        setNumeroFigli(on.readString());
        setImage(on.readString());
        // The class loader lets Parcel find the element types when it rebuilds each list. The
        // child list recurses through CREATOR for every nested Category.
        setExibitors(on.readArrayList(Exibitor.class.getClassLoader()));
        setCategories(on.readArrayList(Category.class.getClassLoader()));
    }

    /**
     *
     * @param id
     * @param descrizione
     * @param descrizioneAlt
     * @param categories
     * @param exibitors
     * @param numeroFigli
     */
    public Category(String id, String descrizione, String descrizioneAlt, String numeroFigli, ArrayList<Exibitor> exibitors, List<Category> categories) {
        // image is not a parameter here, so it stays null. Passing a null list replaces the
        // empty-list default with null.
        super();
        this.id = id;
        this.descrizione = descrizione;
        this.descrizioneAlt = descrizioneAlt;
        this.numeroFigli = numeroFigli;
        this.exibitors = exibitors;
        this.categories = categories;
    }

    /**
     *
     * @return
     * The id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The descrizione
     */
    @JsonProperty("descrizione")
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
     * The descrizioneAlt
     */
    @JsonProperty("descrizione_alt")
    public String getDescrizioneAlt() {
        return descrizioneAlt;
    }

    /**
     *
     * @param descrizioneAlt
     * The descrizione_alt
     */
    public void setDescrizioneAlt(String descrizioneAlt) {
        this.descrizioneAlt = descrizioneAlt;
    }

    @JsonProperty("numero_figli")
    public String getNumeroFigli() {
        return numeroFigli;
    }

    public void setNumeroFigli(String numeroFigli) {
        this.numeroFigli = numeroFigli;
    }

    /**
     * @return
     * The exibitors
     */
    @JsonProperty("exibitors")
    public ArrayList<Exibitor> getExibitors() {
        return exibitors;
    }

    /**
     * @param exibitors
     * The exibitors
     */
    public void setExibitors(ArrayList<Exibitor> exibitors) {
        this.exibitors = exibitors;
    }

    /**
     *
     * @return
     * The categories
     */
    @JsonProperty("categories")
    public List<Category> getCategories() {
        return categories;
    }

    /**
     *
     * @param categories
     * The categories
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    // Returns 0 because no field holds a file descriptor.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getDescrizione());
        dest.writeString(getDescrizioneAlt());
        dest.writeString(getNumeroFigli());
        dest.writeString(getImage());
        // writeList writes each element through Parcel.writeValue, which throws at runtime if an
        // element's type is one Parcel cannot write.
        dest.writeList(getExibitors());
        dest.writeList(getCategories());
    }

    // Android finds this public static field by the name CREATOR to rebuild instances.
    // createFromParcel hands off to the Parcel constructor, and newArray sizes arrays of Category.
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIdDb() {
        return idDb;
    }

    public void setIdDb(int idDb) {
        this.idDb = idDb;
    }
}
