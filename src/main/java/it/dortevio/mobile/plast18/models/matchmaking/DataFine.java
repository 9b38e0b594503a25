/*
 * A Parcelable with no fields. writeToParcel adds nothing to the parcel, and the creator returns a
 * fresh empty instance without reading any data.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

public class DataFine implements Parcelable {

    public DataFine() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<DataFine> CREATOR = new Parcelable.Creator<DataFine>() {
        @Override
        public DataFine createFromParcel(Parcel source) {
            return new DataFine();
        }

        @Override
        public DataFine[] newArray(int size) {
            return new DataFine[size];
        }
    };
}
