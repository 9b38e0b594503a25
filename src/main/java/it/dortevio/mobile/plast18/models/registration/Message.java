package it.dortevio.mobile.plast18.models.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("en")
    @Expose
    private String en;
    @SerializedName("it")
    @Expose
    private String it;

    /**
     * 
     * @return
     *     The en
     */
    public String getEn() {
        return en;
    }

    /**
     * 
     * @return
     *     The it
     */
    public String getIt() {
        return it;
    }

    /**
     * 
     * @param it
     *     The it
     */
    public void setIt(String it) {
        this.it = it;
    }

    /**
     * 
     * @param en
     *     The en
     */
    public void setEn(String en) {
        this.en = en;
    }

}
