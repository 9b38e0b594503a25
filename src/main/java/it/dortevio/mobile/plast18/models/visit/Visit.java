package it.dortevio.mobile.plast18.models.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Visit {
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("userid")
    @Expose
    private Integer userid;

    @SerializedName("appid")
    @Expose
    private String appid;
    @SerializedName("expocode")
    @Expose
    private String expocode;
    @SerializedName("data_ora")
    @Expose
    private String dataOra;
    @SerializedName("tipologia")
    @Expose
    private String tipologia;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("espositore")
    @Expose
    private String espositore;
    @SerializedName("nota")
    @Expose
    private String nota;
    @SerializedName("documento")
    @Expose
    private String documento;
    @SerializedName("evento")
    @Expose
    private String evento;
    @SerializedName("ora_sistema")
    @Expose
    private String oraSistema;
    @SerializedName("data_eliminazione")
    @Expose
    private Object dataEliminazione;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The userid
     */
    public Integer getUserid() {
        return userid;
    }

    /**
     * @param userid The userid
     */
    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    /**
     * @return The appid
     */
    public String getAppid() {
        return appid;
    }

    /**
     * @param appid The appid
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * @return The expocode
     */
    public String getExpocode() {
        return expocode;
    }

    /**
     * @param expocode The expocode
     */
    public void setExpocode(String expocode) {
        this.expocode = expocode;
    }

    /**
     * @return The dataOra
     */
    public String getDataOra() {
        return dataOra;
    }

    /**
     * @param dataOra The data_ora
     */
    public void setDataOra(String dataOra) {
        this.dataOra = dataOra;
    }

    /**
     * @return The tipologia
     */
    public String getTipologia() {
        return tipologia;
    }

    /**
     * @param tipologia The tipologia
     */
    public void setTipologia(String tipologia) {
        this.tipologia = tipologia;
    }

    /**
     * @return The img
     */
    public String getImg() {
        return img;
    }

    /**
     * @param img The img
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * @return The espositore
     */
    public String getEspositore() {
        return espositore;
    }

    /**
     * @param espositore The espositore
     */
    public void setEspositore(String espositore) {
        this.espositore = espositore;
    }

    /**
     * @return The nota
     */
    public String getNota() {
        return nota;
    }

    /**
     * @param nota The nota
     */
    public void setNota(String nota) {
        this.nota = nota;
    }

    /**
     * @return The documento
     */
    public String getDocumento() {
        return documento;
    }

    /**
     * @param documento The documento
     */
    public void setDocumento(String documento) {
        this.documento = documento;
    }

    /**
     * @return The evento
     */
    public String getEvento() {
        return evento;
    }

    /**
     * @param evento The evento
     */
    public void setEvento(String evento) {
        this.evento = evento;
    }

    /**
     * @return The oraSistema
     */
    public String getOraSistema() {
        return oraSistema;
    }

    /**
     * @param oraSistema The ora_sistema
     */
    public void setOraSistema(String oraSistema) {
        this.oraSistema = oraSistema;
    }

    /**
     * @return The dataEliminazione
     */
    public Object getDataEliminazione() {
        return dataEliminazione;
    }

    /**
     * @param dataEliminazione The data_eliminazione
     */
    public void setDataEliminazione(Object dataEliminazione) {
        this.dataEliminazione = dataEliminazione;
    }

}
