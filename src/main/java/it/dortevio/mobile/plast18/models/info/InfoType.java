/*
 * A Parcelable with no fields. writeToParcel writes nothing and the creator returns a new empty
 * instance, so there is nothing to read back.
 */
package it.dortevio.mobile.plast18.models.info;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoType implements Parcelable {

    public InfoType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android looks up this CREATOR field to rebuild instances and arrays from a parcel; it reads
     * no data.
     */
    public static final Parcelable.Creator<InfoType> CREATOR = new Parcelable.Creator<InfoType>() {
        @Override
        public InfoType createFromParcel(Parcel source) {
            return new InfoType();
        }

        @Override
        public InfoType[] newArray(int size) {
            return new InfoType[size];
        }
    };
}
