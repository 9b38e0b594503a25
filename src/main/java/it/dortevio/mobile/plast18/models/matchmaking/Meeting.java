/*
 * Describes one meeting: its contact, company, status, note, rating, start and end times and extra
 * data. Gson fills it from JSON, OrmLite stores it in the Meeting table, and it travels between
 * Android components as a Parcelable. Start and end are rows in their own tables, linked as
 * foreign objects that are created and loaded together with the meeting. The timestamp exists only
 * in memory and in parcels. getDate takes a date from the start when one is present, and from the
 * time string otherwise.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Meeting")
public class Meeting implements Parcelable {

    /**
     * The local database key, assigned on insert and separate from the id field. It is not written
     * to the parcel, so it is null in a copy rebuilt from a parcel.
     */
    @DatabaseField(generatedId = true)
    private Integer idDb;

    @Expose
    @DatabaseField(canBeNull = true)
    private String id;

    @Expose
    @DatabaseField(canBeNull = true)
    private String status;

    @Expose
    @DatabaseField(canBeNull = true)
    private String company;

    @Expose
    @DatabaseField(canBeNull = true)
    private String name;

    @Expose
    @DatabaseField(canBeNull = true)
    private String surname;

    @Expose
    @DatabaseField(canBeNull = true)
    private String email;

    @Expose
    @DatabaseField(canBeNull = true)
    private String jobTitle;

    @Expose
    @DatabaseField(canBeNull = true)
    private String language;

    @Expose
    @DatabaseField(canBeNull = true)
    private String type;

    @Expose
    @DatabaseField(canBeNull = true)
    private String stand;

    @Expose
    @DatabaseField(canBeNull = true)
    private String note;

    /**
     * Filled from the JSON key rating. The field keeps the name ratting, and OrmLite uses that
     * name as the column name by default.
     */
    @SerializedName("rating")
    @Expose
    @DatabaseField(canBeNull = true)
    private String ratting;

    @Expose
    @DatabaseField(canBeNull = true)
    private String codiceEspositoreExpoPage;

    @Expose
    @DatabaseField(canBeNull = true)
    private String idEspositoreExpoPage;

    /**
     * Stored as a foreign key to the MeetingStart table. foreignAutoCreate inserts the start row
     * when the meeting is created and the start has no id yet. foreignAutoRefresh loads the start
     * back whenever the meeting is queried.
     */
    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MeetingStart meetingStart;

    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private MeetingEnd meetingEnd;

    /**
     * Has no DatabaseField, so the timestamp is not saved with the meeting and is null on meetings
     * read from the database. It is kept only by Gson parsing and by parcelling.
     */
    @Expose
    private Timestamp timestamp;

    @Expose
    @DatabaseField(canBeNull = true)
    private String codeBuyer;

    @Expose
    @DatabaseField(canBeNull = true)
    private String time;

    /**
     * The column defaults to 0 in the table, and the int field is already 0 in memory when no JSON
     * value or setter supplies one.
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private int extra;

    public Meeting() {
    }

    /**
     * Reads all twenty parcelled values in the order writeToParcel writes them: fourteen strings,
     * three nested objects, two more strings and then the int extra. A field added on one side
     * must be added at the same position on the other, or every later value shifts.
     */
    public Meeting(Parcel in) {
        id = in.readString();
        status = in.readString();
        company = in.readString();
        name = in.readString();
        surname = in.readString();
        email = in.readString();
        jobTitle = in.readString();
        language = in.readString();
        type = in.readString();
        stand = in.readString();
        note = in.readString();
        ratting = in.readString();
        codiceEspositoreExpoPage = in.readString();
        idEspositoreExpoPage = in.readString();
        // The class loader lets the parcel find each nested Parcelable type. A null start written
        // by writeParcelable comes back as null.
        meetingStart = (MeetingStart) in.readParcelable(MeetingStart.class.getClassLoader());
        meetingEnd = (MeetingEnd) in.readParcelable(MeetingEnd.class.getClassLoader());
        timestamp = (Timestamp) in.readParcelable(Timestamp.class.getClassLoader());
        codeBuyer = in.readString();
        time = in.readString();
        extra = in.readInt();
    }

    public Integer getIdDb() {
        return idDb;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLanguage() {
        return language;
    }

    public String getType() {
        return type;
    }

    public String getStand() {
        return stand;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRatting() {
        return ratting;
    }

    public void setRatting(String ratting) {
        this.ratting = ratting;
    }

    public String getCodiceEspositoreExpoPage() {
        return codiceEspositoreExpoPage;
    }

    public void setCodiceEspositoreExpoPage(String codiceEspositoreExpoPage) {
        this.codiceEspositoreExpoPage = codiceEspositoreExpoPage;
    }

    public String getIdEspositoreExpoPage() {
        return idEspositoreExpoPage;
    }

    public MeetingStart getMeetingStart() {
        return meetingStart;
    }

    public MeetingEnd getMeetingEnd() {
        return meetingEnd;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getCodeBuyer() {
        return codeBuyer;
    }

    public void setCodeBuyer(String codeBuyer) {
        this.codeBuyer = codeBuyer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * Uses the date of the start's DateTime when the start and its DateTime are both present.
     * Otherwise it falls back to the time string.
     */
    public String getDate() {
        if (meetingStart != null && meetingStart.getDateTime() != null) {
            return meetingStart.getDateTime().getDate();
        }
        // Keeps the first 10 characters when time has at least 10. A 16-character time yields its
        // first 10 characters, while a 7-character time, or null, is returned unchanged.
        return (time != null && time.length() >= 10) ? time.substring(0, 10) : time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract with the parcel constructor. idDb is left out, and each
     * nested object is written through its own writeToParcel by writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(company);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(email);
        dest.writeString(jobTitle);
        dest.writeString(language);
        dest.writeString(type);
        dest.writeString(stand);
        dest.writeString(note);
        dest.writeString(ratting);
        dest.writeString(codiceEspositoreExpoPage);
        dest.writeString(idEspositoreExpoPage);
        dest.writeParcelable(meetingStart, flags);
        dest.writeParcelable(meetingEnd, flags);
        dest.writeParcelable(timestamp, flags);
        dest.writeString(codeBuyer);
        dest.writeString(time);
        dest.writeInt(extra);
    }

    /**
     * Android uses this creator to rebuild meetings, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<Meeting> CREATOR = new Parcelable.Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel source) {
            return new Meeting(source);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };
}
