/*
 * Maps to the OrmLite ExtraNote table, linking a note and a time string to an exhibitor id.
 * Callers set the fields and read back the note and the time.
 */
package it.dortevio.mobile.plast18.models.visit;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ExtraNote")
public class ExtraNote {

    /**
     * A primitive int, so it is 0 until the database assigns a value on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String exhibitorId;

    @DatabaseField(canBeNull = true)
    private String note;

    @DatabaseField(canBeNull = true)
    private String time;

    public ExtraNote() {
    }

    public void setExhibitorId(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
