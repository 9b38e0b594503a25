/*
 * Plain Gson data holder for one response body with three nullable values: an identity string, a
 * resCode integer and an eccezione string. Each is read from and written to the JSON key named in
 * its SerializedName annotation, and the getters and setters only read or replace the fields.
 */
package it.dortevio.mobile.plast18.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Body {

    @SerializedName("identity")
    @Expose
    private String identity;
    /**
     * Boxed Integer, so a body whose JSON lacks resCode leaves it null rather than zero.
     */
    @SerializedName("resCode")
    @Expose
    private Integer resCode;

    @Expose
    @SerializedName("eccezione")
    private String eccezione;

    /**
     * 
     * @return
     *     The eccezione
     */
    public String getEccezione() {
        return eccezione;
    }

    /**
     * 
     * @param eccezione
     *     The eccezione
     */
    public void setEccezione(String eccezione) {
        this.eccezione = eccezione;
    }

    /**
     * 
     * @return
     *     The identity
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * 
     * @param identity
     *     The identity
     */
    public void setIdentity(String identity) {
        this.identity = identity;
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
