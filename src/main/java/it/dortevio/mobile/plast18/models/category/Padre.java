/*
 * Carries a single id string that Jackson or Gson fill from JSON and that can travel in an Android
 * parcel. Jackson skips unknown JSON properties instead of failing, and leaves out a null id when
 * it writes JSON.
 */
package it.dortevio.mobile.plast18.models.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Padre implements Parcelable {

    @JsonProperty("id")
    @Expose
    private String id;

    public Padre() {
    }

    /**
     * Reads the one string writeToParcel writes, so a null id comes back as null.
     */
    public Padre(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Parcelable.Creator<Padre> CREATOR = new Parcelable.Creator<Padre>() {
        @Override
        public Padre createFromParcel(Parcel source) {
            return new Padre(source);
        }

        @Override
        public Padre[] newArray(int size) {
            return new Padre[size];
        }
    };
}
