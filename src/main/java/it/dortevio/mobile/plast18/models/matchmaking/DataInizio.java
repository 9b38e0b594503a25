/*
 * A Parcelable with no fields. writeToParcel adds nothing to the parcel, and the CREATOR returns a
 * fresh empty instance without reading any data from it.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

public class DataInizio implements Parcelable {

    public DataInizio() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<DataInizio> CREATOR = new Parcelable.Creator<DataInizio>() {
        @Override
        public DataInizio createFromParcel(Parcel source) {
            return new DataInizio();
        }

        @Override
        public DataInizio[] newArray(int size) {
            return new DataInizio[size];
        }
    };
}
