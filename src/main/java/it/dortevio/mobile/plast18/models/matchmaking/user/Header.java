package it.dortevio.mobile.plast18.models.matchmaking.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("dev-ua-raw")
    @Expose
    private String devUaRaw;
    @Expose
    private String op;
    @Expose
    private String dom;
    @Expose
    private String CodExpopage;
    @Expose
    private String srv;
    @Expose
    private String CodBuyer;
    @Expose
    private String Timestamp;
    @SerializedName("dev-ua-model")
    @Expose
    private String devUaModel;

    @Expose
    private Response response;

    @Expose
    private String sid;
    @Expose
    private String app;

    /**
     * 
     * @return
     *     The response
     */
    public Response getResponse() {
        return response;
    }

    /**
     * 
     * @param response
     *     The response
     */
    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * 
     * @return
     *     The sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * 
     * @param sid
     *     The sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * 
     * @return
     *     The app
     */
    public String getApp() {
        return app;
    }

    /**
     * 
     * @param app
     *     The app
     */
    public void setApp(String app) {
        this.app = app;
    }

    /**
     * 
     * @return
     *     The devUaRaw
     */
    public String getDevUaRaw() {
        return devUaRaw;
    }

    /**
     * 
     * @param devUaRaw
     *     The dev-ua-raw
     */
    public void setDevUaRaw(String devUaRaw) {
        this.devUaRaw = devUaRaw;
    }

    /**
     * 
     * @return
     *     The op
     */
    public String getOp() {
        return op;
    }

    /**
     * 
     * @param op
     *     The op
     */
    public void setOp(String op) {
        this.op = op;
    }

    /**
     * 
     * @return
     *     The dom
     */
    public String getDom() {
        return dom;
    }

    /**
     * 
     * @param dom
     *     The dom
     */
    public void setDom(String dom) {
        this.dom = dom;
    }

    /**
     * 
     * @return
     *     The CodExpopage
     */
    public String getCodExpopage() {
        return CodExpopage;
    }

    /**
     * 
     * @param CodExpopage
     *     The CodExpopage
     */
    public void setCodExpopage(String CodExpopage) {
        this.CodExpopage = CodExpopage;
    }

    /**
     * 
     * @return
     *     The srv
     */
    public String getSrv() {
        return srv;
    }

    /**
     * 
     * @param srv
     *     The srv
     */
    public void setSrv(String srv) {
        this.srv = srv;
    }

    /**
     * 
     * @return
     *     The CodBuyer
     */
    public String getCodBuyer() {
        return CodBuyer;
    }

    /**
     * 
     * @param CodBuyer
     *     The CodBuyer
     */
    public void setCodBuyer(String CodBuyer) {
        this.CodBuyer = CodBuyer;
    }

    /**
     * 
     * @return
     *     The Timestamp
     */
    public String getTimestamp() {
        return Timestamp;
    }

    /**
     * 
     * @param Timestamp
     *     The Timestamp
     */
    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    /**
     * 
     * @return
     *     The devUaModel
     */
    public String getDevUaModel() {
        return devUaModel;
    }

    /**
     * 
     * @param devUaModel
     *     The dev-ua-model
     */
    public void setDevUaModel(String devUaModel) {
        this.devUaModel = devUaModel;
    }

}
