/*
 * A category made of an id, a description and an alternative description. It is mapped from JSON
 * by both Jackson and Gson and can be passed between components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package it.dortevio.mobile.plast18.models.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * For Jackson, unknown JSON keys are ignored on read and null fields are left out on write.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Categorie implements Parcelable {

    @JsonProperty("id")
    @Expose
    private String id;

    @JsonProperty("descrizione")
    @Expose
    private String descrizione;

    @JsonProperty("descrizione_alt")
    @Expose
    @SerializedName("descrizione_alt")
    private String descrizioneAlt;

    public Categorie() {
    }

    /**
     * Reads in the order writeToParcel writes: id, descrizione, descrizioneAlt. Reordering either
     * side alone shifts the values into the wrong fields.
     */
    public Categorie(Parcel in) {
        id = in.readString();
        descrizione = in.readString();
        descrizioneAlt = in.readString();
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

    public String getDescrizioneAlt() {
        return descrizioneAlt;
    }

    public void setDescrizioneAlt(String descrizioneAlt) {
        this.descrizioneAlt = descrizioneAlt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(descrizione);
        dest.writeString(descrizioneAlt);
    }

    /**
     * The Parcelable contract requires this CREATOR, which rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Categorie> CREATOR = new Parcelable.Creator<Categorie>() {
        @Override
        public Categorie createFromParcel(Parcel source) {
            return new Categorie(source);
        }

        @Override
        public Categorie[] newArray(int size) {
            return new Categorie[size];
        }
    };
}
