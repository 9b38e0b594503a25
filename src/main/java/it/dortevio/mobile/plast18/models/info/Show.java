/*
 * A Parcelable with no fields. Nothing is written to the parcel or read from it, so each instance
 * the creator rebuilds is a new empty object.
 */
package it.dortevio.mobile.plast18.models.info;

import android.os.Parcel;
import android.os.Parcelable;

public class Show implements Parcelable {

    public Show() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel source) {
            return new Show();
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
}
