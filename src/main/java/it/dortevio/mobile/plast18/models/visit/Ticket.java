/*
 * Maps one row of the ORMLite "Ticket" table, with the same timestamp text, optional appid and
 * bid, and sync column as Note. Only descrizione carries Gson's Expose annotation. A Gson
 * configured to exclude fields without that annotation therefore serializes nothing but the
 * description. No equals or hashCode is defined, so tickets compare by identity.
 */
package it.dortevio.mobile.plast18.models.visit;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Ticket")
public class Ticket {
    /**
     * Filled in by ORMLite on insert and 0 before then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * This field and the next four, up to dateTime, map to NOT NULL columns and must be set before
     * the row is created.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    @DatabaseField(canBeNull = false)
    private String exhibitor;

    @DatabaseField(canBeNull = false)
    private String ticket;

    @Expose
    @DatabaseField(canBeNull = false)
    private String descrizione;

    /**
     * Must follow dd/MM/yyyy HH:mm:ss for getDate to succeed.
     */
    @DatabaseField(canBeNull = false)
    private String dateTime;

    @DatabaseField(canBeNull = true)
    private String appid;

    @DatabaseField(canBeNull = true)
    private String bid;

    /**
     * Package-private, with a schema default of 0.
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

    public String getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(String exhibitor) {
        this.exhibitor = exhibitor;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    /**
     * Parses the stored timestamp and returns only its day/month/year part.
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
}
