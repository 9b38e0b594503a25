/*
 * A Parcelable with no fields. writeToParcel writes nothing to the parcel, and the creator always
 * hands back a new empty instance without reading any data.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

public class Organizzatore implements Parcelable {

    public Organizzatore() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Organizzatore> CREATOR = new Parcelable.Creator<Organizzatore>() {
        @Override
        public Organizzatore createFromParcel(Parcel source) {
            return new Organizzatore();
        }

        @Override
        public Organizzatore[] newArray(int size) {
            return new Organizzatore[size];
        }
    };
}
