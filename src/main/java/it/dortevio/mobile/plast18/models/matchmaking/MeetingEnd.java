/*
 * Wraps one DateTime as the end of a meeting. OrmLite stores it in its own table, and it is
 * parcelled together with its nested DateTime.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MeetingEnd")
public class MeetingEnd implements Parcelable {

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * A foreign reference to a DateTime row. The DateTime is inserted along with this row when it
     * has no id yet, and it is reloaded whenever this row is queried.
     */
    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private DateTime dateTime;

    public MeetingEnd() {
    }

    public MeetingEnd(Parcel in) {
        // readParcelable returns null when writeToParcel wrote a null DateTime, so an end with no
        // DateTime keeps that null through a parcel round trip.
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

    public static final Parcelable.Creator<MeetingEnd> CREATOR = new Parcelable.Creator<MeetingEnd>() {
        @Override
        public MeetingEnd createFromParcel(Parcel source) {
            return new MeetingEnd(source);
        }

        @Override
        public MeetingEnd[] newArray(int size) {
            return new MeetingEnd[size];
        }
    };
}
