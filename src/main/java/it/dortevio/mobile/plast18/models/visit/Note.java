/*
 * Maps one row of the ORMLite "Note" table and stores the date and time as text. getDate reparses
 * that text to return only the day part. equals and hashCode use the same seven fields, the id and
 * six strings. appid, bid and sync are left out, so two notes that differ only in those compare
 * equal and share a hash.
 */
package it.dortevio.mobile.plast18.models.visit;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Note")
public class Note {
    /**
     * Stays 0 on a new object until ORMLite inserts the row and fills in the generated key.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * This field and the five below it map to NOT NULL columns, so each must be set before the row
     * is created.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    @DatabaseField(canBeNull = false)
    private String exhibitorId;

    @DatabaseField(canBeNull = false)
    private String exhibitorDescription;

    @DatabaseField(canBeNull = false)
    private String exhibitorPavilion;

    @DatabaseField(canBeNull = false)
    private String note;

    /**
     * Expected in the pattern dd/MM/yyyy HH:mm:ss, because getDate parses it with exactly that
     * pattern.
     */
    @DatabaseField(canBeNull = false)
    private String dateTime;

    /**
     * appid and bid are optional columns and may stay null.
     */
    @DatabaseField(canBeNull = true)
    private String appid;

    @DatabaseField(canBeNull = true)
    private String bid;

    /**
     * Package-private. The column default is 0, so rows inserted without a value read back as 0.
     */
    @DatabaseField(defaultValue = "0")
    int sync;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getExhibitorDescription() {
        return exhibitorDescription;
    }

    public void setExhibitorDescription(String exhibitorDescription) {
        this.exhibitorDescription = exhibitorDescription;
    }

    public String getExhibitorPavilion() {
        return exhibitorPavilion;
    }

    public void setExhibitorPavilion(String exhibitorPavilion) {
        this.exhibitorPavilion = exhibitorPavilion;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Builds new SimpleDateFormat instances on each call rather than sharing them. It parses the
     * full timestamp, then reformats it as day/month/year, dropping the hours, minutes and
     * seconds.
     */
    public String getDate() {
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        DateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy");
        String date = null;
        try {
            Date resDate = desiredFormat.parse(this.getDateTime());
            date = outFormat.format(resDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    /**
     * Each string is compared null-safely: two nulls count as equal, and one null against a value
     * is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note1 = (Note) o;

        if (id != note1.id) return false;
        if (userId != null ? !userId.equals(note1.userId) : note1.userId != null) return false;
        if (exhibitorId != null ? !exhibitorId.equals(note1.exhibitorId) : note1.exhibitorId != null)
            return false;
        if (exhibitorDescription != null ? !exhibitorDescription.equals(note1.exhibitorDescription) : note1.exhibitorDescription != null)
            return false;
        if (exhibitorPavilion != null ? !exhibitorPavilion.equals(note1.exhibitorPavilion) : note1.exhibitorPavilion != null)
            return false;
        if (note != null ? !note.equals(note1.note) : note1.note != null) return false;
        return !(dateTime != null ? !dateTime.equals(note1.dateTime) : note1.dateTime != null);

    }

    @Override
    public int hashCode() {
        // Starts from id and folds in each string as 31 * result + hash, with a null adding 0.
        // This uses the same fields as equals, so equal notes hash alike.
        int result = id;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (exhibitorId != null ? exhibitorId.hashCode() : 0);
        result = 31 * result + (exhibitorDescription != null ? exhibitorDescription.hashCode() : 0);
        result = 31 * result + (exhibitorPavilion != null ? exhibitorPavilion.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (dateTime != null ? dateTime.hashCode() : 0);
        return result;
    }
}
