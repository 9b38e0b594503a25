package it.dortevio.mobile.plast18.models.detectbeacon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Action")
public class Action {
    @SuppressWarnings("unused")
    @DatabaseField(generatedId = true)
    public int id;

    @Expose
    @SerializedName("id_evento")
    @DatabaseField(canBeNull = true)
    private String idEvento;

    @Expose
    @SerializedName("action")
    @DatabaseField(canBeNull = true)
    private String action;

    @Expose
    @SerializedName("viewbag")
    @DatabaseField(canBeNull = true)
    private String viewbag;

    /**
     * @return the action from server
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action string from server
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the idEvento from server
     */
    public String getIdEvento() {
        return idEvento;
    }

    /**
     * @param idEvento string from server
     */
    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    /**
     * @return the string returned by server as viewbag
     */
    public String getViewbag() {
        return viewbag;
    }

    /**
     * @param viewbag the string returned by server as viewbag
     */
    public void setViewbag(String viewbag) {
        this.viewbag = viewbag;
    }

}
