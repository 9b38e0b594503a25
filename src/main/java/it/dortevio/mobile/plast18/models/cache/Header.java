/*
 * Carries envelope metadata as Gson maps it: string fields such as app, sid, op, dom, srv, the
 * cache content key and two device user-agent values, plus a nested Body. Each field is @Expose,
 * so all are kept when Gson runs with excludeFieldsWithoutExposeAnnotation. The class sets no
 * defaults and checks no values, so any key missing from the JSON leaves its field null.
 */
package it.dortevio.mobile.plast18.models.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Header {

    @Expose
    private String app;
    @Expose
    private Body body;
    @Expose
    @SerializedName("cache_content_key")
    private String cacheContentKey;
    @Expose
    @SerializedName("dev-ua-model")
    private String devUaModel;
    @Expose
    @SerializedName("dev-ua-raw")
    private String devUaRaw;
    @Expose
    private String dom;
    @Expose
    private String op;
    @Expose
    private String showExpoCode;
    @Expose
    private String sid;
    @Expose
    private String srv;

    /**
     * No args constructor for use in serialization
     *
     */
    public Header() {
    }


    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getShowExpoCode() {
        return showExpoCode;
    }

    public void setShowExpoCode(String showExpoCode) {
        this.showExpoCode = showExpoCode;
    }

    public String getDevUaRaw() {
        return devUaRaw;
    }

    public void setDevUaRaw(String devUaRaw) {
        this.devUaRaw = devUaRaw;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getSrv() {
        return srv;
    }

    public void setSrv(String srv) {
        this.srv = srv;
    }

    public String getCacheContentKey() {
        return cacheContentKey;
    }

    public void setCacheContentKey(String cacheContentKey) {
        this.cacheContentKey = cacheContentKey;
    }

    public String getDevUaModel() {
        return devUaModel;
    }

    public void setDevUaModel(String devUaModel) {
        this.devUaModel = devUaModel;
    }

}
