/*
 * Gson data holder for a body carrying a list of GenericInfo entries and an Integer resCode, both
 * mapped under their own field names because no SerializedName is given.
 */
package it.dortevio.mobile.plast18.models.info;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Body {

    /**
     * Starts as an empty list, so when the JSON has no genericInfos key the getter returns that
     * empty list instead of null.
     */
    @Expose
    private List<GenericInfo> genericInfos = new ArrayList<GenericInfo>();
    @Expose
    private Integer resCode;

    /**
     * 
     * @return
     *     The genericInfos
     */
    public List<GenericInfo> getGenericInfos() {
        return genericInfos;
    }

    /**
     * 
     * @param genericInfos
     *     The genericInfos
     */
    public void setGenericInfos(List<GenericInfo> genericInfos) {
        this.genericInfos = genericInfos;
    }

    /**
     * 
     * @return
     *     The resCode
     */
    public Integer getResCode() {
        return resCode;
    }

    /**
     * 
     * @param resCode
     *     The resCode
     */
    public void setResCode(Integer resCode) {
        this.resCode = resCode;
    }

}
