/*
 * Holds one beacon action, read from JSON through the Gson names and stored as a row of the Action
 * table through the OrmLite annotations.
 */
package it.dortevio.mobile.plast18.models.beacon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Action")
public class Action {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * All four string columns allow null, so JSON that lacks one of these keys still inserts as a
     * row.
     */
    @SerializedName("action")
    @Expose
    @DatabaseField(canBeNull = true)
    private String action;

    @SerializedName("id_evento")
    @Expose
    @DatabaseField(canBeNull = true)
    private String idEvento;

    @SerializedName("viewbag")
    @Expose
    @DatabaseField(canBeNull = true)
    private String viewbag;

    @SerializedName("id_espositore")
    @Expose
    @DatabaseField(canBeNull = true)
    private String idEspositore;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }


    public String getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }


    public String getViewbag() {
        return viewbag;
    }

    public void setViewbag(String viewbag) {
        this.viewbag = viewbag;
    }

    public String getIdEspositore() {
        return idEspositore;
    }

    public void setIdEspositore(String idEspositore) {
        this.idEspositore = idEspositore;
    }
}
