/*
 * An event reference made of an id and a description. It is mapped from JSON by Jackson and Gson
 * and carried as a Parcelable whose read and write order must match.
 */
package it.dortevio.mobile.plast18.models.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

/**
 * For Jackson, unknown JSON keys are ignored and null fields are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Eventi implements Parcelable {

    @JsonProperty("id")
    @Expose
    private String id;

    @JsonProperty("descrizione")
    @Expose
    private String descrizione;

    public Eventi() {
    }

    /**
     * The read order must mirror writeToParcel: id, then descrizione.
     */
    public Eventi(Parcel in) {
        id = in.readString();
        descrizione = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(descrizione);
    }

    /**
     * The Parcelable contract requires this CREATOR, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Eventi> CREATOR = new Parcelable.Creator<Eventi>() {
        @Override
        public Eventi createFromParcel(Parcel source) {
            return new Eventi(source);
        }

        @Override
        public Eventi[] newArray(int size) {
            return new Eventi[size];
        }
    };
}
