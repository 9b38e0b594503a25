package it.dortevio.mobile.plast18.models.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Header {

    @Expose
    private Body body;
    @Expose
    private String sid;
    @Expose
    private String app;
    @Expose
    private String showExpoCode;
    @SerializedName("dev-ua-raw")
    @Expose
    private String devUaRaw;
    @Expose
    private String op;
    @Expose
    private String dom;
    @Expose
    private String srv;
    @SerializedName("dev-ua-model")
    @Expose
    private String devUaModel;

    /**
     * 
     * @return
     *     The body
     */
    public Body getBody() {
        return body;
    }

    /**
     * 
     * @param body
     *     The body
     */
    public void setBody(Body body) {
        this.body = body;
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
     *     The showExpoCode
     */
    public String getShowExpoCode() {
        return showExpoCode;
    }

    /**
     * 
     * @param showExpoCode
     *     The showExpoCode
     */
    public void setShowExpoCode(String showExpoCode) {
        this.showExpoCode = showExpoCode;
    }

    public String getDevUaRaw() {
        return devUaRaw;
    }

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

    public String getDevUaModel() {
        return devUaModel;
    }

    public void setDevUaModel(String devUaModel) {
        this.devUaModel = devUaModel;
    }

}
