/*
 * Models a category node that is read from JSON, stored as a row and passed between Android
 * components. Jackson and Gson both map the JSON. Jackson skips unknown keys and leaves out null
 * fields when writing. Only idDb and id are ORMLite columns, so the text fields and both child
 * lists are not kept in the table. The parcel constructor and writeToParcel must handle the same
 * seven values in the same order. CREATOR uses that constructor to rebuild instances.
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
@DatabaseTable(tableName = CategoryResponse.TAG)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",

        "descrizione",
        "descrizione_alt",
        "numero_figli",

        "image",
        "categories"
})

public class CategoryResponse implements Parcelable {

    // The same constant is the ORMLite table name, so changing its value changes which table the
    // class maps to.
    final static String TAG = "CategoryResponse";

    // ORMLite assigns this key on insert. It is neither in the JSON nor in the parcel, so it stays
    // 0 after either one until the row is stored or read back.
    @DatabaseField(generatedId = true)
    private int idDb;

    @JsonProperty("categories")
    @Expose
    private List<Category> categories = new ArrayList<>();

    // The "exibitors" key is not in JsonPropertyOrder, so Jackson writes it after all the listed
    // properties.
    @JsonProperty("exibitors")
    @Expose
    private ArrayList<Exibitor> exibitors = new ArrayList<>();

    @JsonProperty("id")
    @Expose
    @DatabaseField(canBeNull = false)
    private String id;

    @JsonProperty("descrizione")
    @Expose
    private String descrizione;

    @JsonProperty("descrizione_alt")
    @Expose
    @SerializedName("descrizione_alt")
    private String descrizioneAlt;

    @JsonProperty("numero_figli")
    @Expose
    @SerializedName("numero_figli")
    private String numeroFigli;

    @JsonProperty("image")
    @Expose
    private String image;

    /**
     * No args constructor for use in serialization
     *
     */
    public CategoryResponse() {
    }

    // Reads the five strings and then the two lists in exactly the order writeToParcel writes
    // them. Moving any read on either side shifts every later value into the wrong field.
    public CategoryResponse(Parcel on) {
        setId(on.readString());
        setDescrizione(on.readString());
        setDescrizioneAlt(on.readString());
        setNumeroFigli(on.readString());
        setImage(on.readString());
        // readArrayList returns an untyped ArrayList, so the element types depend only on what
        // writeList stored. A list written as null comes back as null.
        setCategories(on.readArrayList(Category.class.getClassLoader()));
        setExibitors(on.readArrayList(Exibitor.class.getClassLoader()));
    }

    /**
     *
     * @param id
     * @param descrizione
     * @param descrizioneAlt
     * @param numeroFigli
     * @param image
     */
    public CategoryResponse(String id, String descrizione, String descrizioneAlt, String numeroFigli, String image) {
        // Both lists keep their empty defaults and idDb stays 0.
        super();
        this.id = id;
        this.descrizione = descrizione;
        this.descrizioneAlt = descrizioneAlt;
        this.numeroFigli = numeroFigli;
        this.image = image;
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
     *
     * @return
     * The image
     */
    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    /**
     *
     * @param image
     * The image
     */
    public void setImage(String image) {
        this.image = image;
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

    public ArrayList<Exibitor> getExibitors() {
        return exibitors;
    }

    public void setExibitors(ArrayList<Exibitor> exibitors) {
        this.exibitors = exibitors;
    }

    public int getIdDb() {
        return idDb;
    }

    public void setIdDb(int idDb) {
        this.idDb = idDb;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getDescrizione());
        dest.writeString(getDescrizioneAlt());
        dest.writeString(getNumeroFigli());
        dest.writeString(getImage());
        // The lists go after the five strings, which matches the order the parcel constructor
        // reads them.
        dest.writeList(getCategories());
        dest.writeList(getExibitors());
    }

    // Android looks up this static CREATOR field to rebuild instances from a parcel. newArray lets
    // it build arrays of them.
    public static final Creator<CategoryResponse> CREATOR = new Creator<CategoryResponse>() {
        @Override
        public CategoryResponse createFromParcel(Parcel source) {
            return new CategoryResponse(source);
        }

        @Override
        public CategoryResponse[] newArray(int size) {
            return new CategoryResponse[size];
        }
    };

}
