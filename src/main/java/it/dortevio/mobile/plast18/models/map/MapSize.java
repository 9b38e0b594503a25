package it.dortevio.mobile.plast18.models.map;

import com.google.gson.annotations.Expose;

public class MapSize {

    @Expose
    private Object geometriaEnvelope;
    @Expose
    private Double rotApp;
    @Expose
    private String nudoApp;
    @Expose
    private String nomePadiglione;
    @Expose
    private Double centrX;
    @Expose
    private Double centrY;
    @Expose
    private Double worldWidth;
    @Expose
    private Double worldHeight;
    @Expose
    private Double tileWidth;
    @Expose
    private Double tileHeight;
    @Expose
    private Integer idManifestazione;
    @Expose
    private Integer codicePadiglione;
    @Expose
    private Integer nZoomLevel;
    @Expose
    private Object active;

    /**
     * 
     * @return
     *     The geometriaEnvelope
     */
    public Object getGeometriaEnvelope() {
        return geometriaEnvelope;
    }

    /**
     * 
     * @param geometriaEnvelope
     *     The geometriaEnvelope
     */
    public void setGeometriaEnvelope(Object geometriaEnvelope) {
        this.geometriaEnvelope = geometriaEnvelope;
    }

    /**
     * 
     * @return
     *     The rotApp
     */
    public Double getRotApp() {
        return rotApp;
    }

    /**
     * 
     * @param rotApp
     *     The rotApp
     */
    public void setRotApp(Double rotApp) {
        this.rotApp = rotApp;
    }

    /**
     * 
     * @return
     *     The nudoApp
     */
    public String getNudoApp() {
        return nudoApp;
    }

    /**
     * 
     * @param nudoApp
     *     The nudoApp
     */
    public void setNudoApp(String nudoApp) {
        this.nudoApp = nudoApp;
    }

    /**
     * 
     * @return
     *     The nomePadiglione
     */
    public String getNomePadiglione() {
        return nomePadiglione;
    }

    /**
     * 
     * @param nomePadiglione
     *     The nomePadiglione
     */
    public void setNomePadiglione(String nomePadiglione) {
        this.nomePadiglione = nomePadiglione;
    }

    /**
     * 
     * @return
     *     The centrX
     */
    public Double getCentrX() {
        return centrX;
    }

    /**
     * 
     * @param centrX
     *     The centrX
     */
    public void setCentrX(Double centrX) {
        this.centrX = centrX;
    }

    /**
     * 
     * @return
     *     The centrY
     */
    public Double getCentrY() {
        return centrY;
    }

    /**
     * 
     * @param centrY
     *     The centrY
     */
    public void setCentrY(Double centrY) {
        this.centrY = centrY;
    }

    /**
     * 
     * @return
     *     The worldWidth
     */
    public Double getWorldWidth() {
        return worldWidth;
    }

    /**
     * 
     * @param worldWidth
     *     The worldWidth
     */
    public void setWorldWidth(Double worldWidth) {
        this.worldWidth = worldWidth;
    }

    /**
     * 
     * @return
     *     The worldHeight
     */
    public Double getWorldHeight() {
        return worldHeight;
    }

    /**
     * 
     * @param worldHeight
     *     The worldHeight
     */
    public void setWorldHeight(Double worldHeight) {
        this.worldHeight = worldHeight;
    }

    /**
     * 
     * @return
     *     The tileWidth
     */
    public Double getTileWidth() {
        return tileWidth;
    }

    /**
     * 
     * @param tileWidth
     *     The tileWidth
     */
    public void setTileWidth(Double tileWidth) {
        this.tileWidth = tileWidth;
    }

    /**
     * 
     * @return
     *     The tileHeight
     */
    public Double getTileHeight() {
        return tileHeight;
    }

    /**
     * 
     * @param tileHeight
     *     The tileHeight
     */
    public void setTileHeight(Double tileHeight) {
        this.tileHeight = tileHeight;
    }

    /**
     * 
     * @return
     *     The idManifestazione
     */
    public Integer getIdManifestazione() {
        return idManifestazione;
    }

    /**
     * 
     * @param idManifestazione
     *     The idManifestazione
     */
    public void setIdManifestazione(Integer idManifestazione) {
        this.idManifestazione = idManifestazione;
    }

    /**
     * 
     * @return
     *     The codicePadiglione
     */
    public Integer getCodicePadiglione() {
        return codicePadiglione;
    }

    /**
     * 
     * @param codicePadiglione
     *     The codicePadiglione
     */
    public void setCodicePadiglione(Integer codicePadiglione) {
        this.codicePadiglione = codicePadiglione;
    }

    /**
     * 
     * @return
     *     The nZoomLevel
     */
    public Integer getNZoomLevel() {
        return nZoomLevel;
    }

    /**
     * 
     * @param nZoomLevel
     *     The nZoomLevel
     */
    public void setNZoomLevel(Integer nZoomLevel) {
        this.nZoomLevel = nZoomLevel;
    }

    /**
     * 
     * @return
     *     The active
     */
    public Object getActive() {
        return active;
    }

    /**
     * 
     * @param active
     *     The active
     */
    public void setActive(Object active) {
        this.active = active;
    }

}
