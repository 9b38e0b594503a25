/*
 * Holds a descrizione string and an ex_id string, filled through setters and passed between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must use the same
 * field order.
 */
package it.dortevio.mobile.plast18.models.category;

import android.os.Parcel;
import android.os.Parcelable;

public class Marchi implements Parcelable {

    private String descrizione;

    private String ex_id;

    public Marchi() {
    }

    /**
     * Reads descrizione first and ex_id second, the order writeToParcel writes them; swapping one
     * side would swap the two values.
     */
    public Marchi(Parcel in) {
        descrizione = in.readString();
        ex_id = in.readString();
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getEx_id() {
        return ex_id;
    }

    public void setEx_id(String ex_id) {
        this.ex_id = ex_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descrizione);
        dest.writeString(ex_id);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and arrays of them, from a
     * parcel.
     */
    public static final Parcelable.Creator<Marchi> CREATOR = new Parcelable.Creator<Marchi>() {
        @Override
        public Marchi createFromParcel(Parcel source) {
            return new Marchi(source);
        }

        @Override
        public Marchi[] newArray(int size) {
            return new Marchi[size];
        }
    };
}
