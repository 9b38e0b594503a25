/*
 * Pairs a date string with a time string. OrmLite stores it in the DateTime table, Gson fills it
 * from JSON, and it travels in parcels. MeetingEnd and Timestamp hold one as a nested object.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DateTime")
public class DateTime implements Parcelable {

    /**
     * The database generates this on insert. It is not parcelled, so a copy rebuilt from a parcel
     * has a null id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @Expose
    @DatabaseField(canBeNull = true)
    private String date;

    @Expose
    @DatabaseField(canBeNull = true)
    private String time;

    public DateTime() {
    }

    /**
     * Reads date first and time second, matching the order writeToParcel writes them.
     */
    public DateTime(Parcel in) {
        this.date = in.readString();
        this.time = in.readString();
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getDate());
        dest.writeString(this.getTime());
    }

    public static final Parcelable.Creator<DateTime> CREATOR = new Parcelable.Creator<DateTime>() {
        @Override
        public DateTime createFromParcel(Parcel source) {
            return new DateTime(source);
        }

        @Override
        public DateTime[] newArray(int size) {
            return new DateTime[size];
        }
    };
}
