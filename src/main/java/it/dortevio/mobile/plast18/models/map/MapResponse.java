/*
 * Gson holder for a map response that pairs one Masterplan object with a list of Padiglioni
 * entries, each mapped under its field name. The getters return the stored references directly, so
 * a caller that changes the returned list changes this object.
 */
package it.dortevio.mobile.plast18.models.map;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MapResponse {

    @Expose
    private Masterplan masterplan;
    /**
     * Empty by default, so a response without padiglioni yields an empty list unless setPadiglioni
     * stores null.
     */
    @Expose
    private List<Padiglioni> padiglioni = new ArrayList<Padiglioni>();

    /**
     * 
     * @return
     *     The masterplan
     */
    public Masterplan getMasterplan() {
        return masterplan;
    }

    /**
     * 
     * @param masterplan
     *     The masterplan
     */
    public void setMasterplan(Masterplan masterplan) {
        this.masterplan = masterplan;
    }

    /**
     * 
     * @return
     *     The padiglioni
     */
    public List<Padiglioni> getPadiglioni() {
        return padiglioni;
    }

    /**
     * 
     * @param padiglioni
     *     The padiglioni
     */
    public void setPadiglioni(List<Padiglioni> padiglioni) {
        this.padiglioni = padiglioni;
    }

}
