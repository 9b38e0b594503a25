/*
 * Maps to the OrmLite MatchMakingNote table, storing a company, a meeting start, a note and a
 * status as nullable strings. Callers fill it through the four-argument constructor and read it
 * back through the two getters.
 */
package it.dortevio.mobile.plast18.models.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MatchMakingNote")
public class MatchMakingNote {

    /**
     * The database assigns this on insert, so it stays null until the row is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(canBeNull = true)
    private String company;

    @DatabaseField(canBeNull = true)
    private String meetingStart;

    @DatabaseField(canBeNull = true)
    private String note;

    @DatabaseField(canBeNull = true)
    private String status;

    /**
     * OrmLite needs this no-argument constructor to build instances when it reads rows.
     */
    public MatchMakingNote() {
    }

    public MatchMakingNote(String company, String meetingStart, String note, String status) {
        this.company = company;
        this.meetingStart = meetingStart;
        this.note = note;
        this.status = status;
    }

    public String getMeetingStart() {
        return meetingStart;
    }

    public String getNote() {
        return note;
    }
}
