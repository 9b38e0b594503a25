/*
 * Holds the parsed body of a configuration response: a list of configuration entries, an eccezione
 * text and a numeric resCode, each marked with Gson's @Expose.
 */
package it.dortevio.mobile.plast18.models.configuration;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Body {

    @Expose
    private List<Configuration> configurations = new ArrayList<Configuration>();
    @Expose
    private String eccezione;
    @Expose
    private Integer resCode;

    /**
     * 
     * @return
     *     The configurations
     */
    public List<Configuration> getConfigurations() {
        return configurations;
    }

    /**
     * 
     * @param configurations
     *     The configurations
     */
    public void setConfigurations(List<Configuration> configurations) {
        this.configurations = configurations;
    }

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
