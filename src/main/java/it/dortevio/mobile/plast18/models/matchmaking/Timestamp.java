/*
 * Wraps a single DateTime that Gson fills from JSON and that is parcelled as a nested Parcelable.
 * Unlike MeetingEnd, it has no database mapping.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Timestamp implements Parcelable {

    @Expose
    private DateTime dateTime;

    public Timestamp() {
    }

    /**
     * Reads back the one nested value that writeToParcel writes; a DateTime written as null comes
     * back as null.
     */
    public Timestamp(Parcel in) {
        this.dateTime = (DateTime) in.readParcelable(DateTime.class.getClassLoader());
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.getDateTime(), flags);
    }

    public static final Parcelable.Creator<Timestamp> CREATOR = new Parcelable.Creator<Timestamp>() {
        @Override
        public Timestamp createFromParcel(Parcel source) {
            return new Timestamp(source);
        }

        @Override
        public Timestamp[] newArray(int size) {
            return new Timestamp[size];
        }
    };
}
