/*
 * Holds one pavilion's map record as it is read from or written to JSON, for use with both Jackson
 * and Gson. Jackson links each JSON key to a field through the matching @JsonProperty name on the
 * field and on its getter and setter. Gson uses the @Expose markers, which matter when its builder
 * is set to skip unmarked fields. Nothing is checked or converted: coordinates, sizes and the
 * active flag stay as strings, and any field can be null when its key is absent.
 */
package it.dortevio.mobile.plast18.models.map.m;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.Expose;

/**
 * Because of NON_NULL, a field that was never set is left out of the output instead of being
 * written as null. The property order list fixes the key order in written JSON, so a renamed key
 * must also be renamed here.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "pkPadiglione",
        "geometriaEnvelope",
        "rotApp",
        "rotTotem",
        "nudoApp",
        "nomePadiglione",
        "centrX",
        "centrY",
        "worldWidth",
        "worldHeight",
        "tileWidth",
        "tileHeight",
        "idManifestazione",
        "codicePadiglione",
        "nZoomLevel",
        "active"
})
public class PavilionInfo {

    // Each key name is repeated on the field, getter and setter, so all three should be changed
    // together.
    @JsonProperty("pkPadiglione")
    @Expose
    private String pkPadiglione;
    @JsonProperty("geometriaEnvelope")
    @Expose
    private String geometriaEnvelope;
    @JsonProperty("rotApp")
    @Expose
    private String rotApp;
    @JsonProperty("rotTotem")
    @Expose
    private String rotTotem;
    @JsonProperty("nudoApp")
    @Expose
    private String nudoApp;
    @JsonProperty("nomePadiglione")
    @Expose
    private String nomePadiglione;
    // The centre coordinates are kept as raw text, so callers must parse them and handle
    // non-numeric or missing values themselves.
    @JsonProperty("centrX")
    @Expose
    private String centrX;
    @JsonProperty("centrY")
    @Expose
    private String centrY;
    // The world and tile sizes are also raw strings, with nothing relating world size to tile
    // size.
    @JsonProperty("worldWidth")
    @Expose
    private String worldWidth;
    @JsonProperty("worldHeight")
    @Expose
    private String worldHeight;
    @JsonProperty("tileWidth")
    @Expose
    private String tileWidth;
    @JsonProperty("tileHeight")
    @Expose
    private String tileHeight;
    // Boxed Integer lets a missing key stay null instead of becoming 0, so a caller that unboxes
    // it must check for null first.
    @JsonProperty("idManifestazione")
    @Expose
    private Integer idManifestazione;
    @JsonProperty("codicePadiglione")
    @Expose
    private Integer codicePadiglione;
    @JsonProperty("nZoomLevel")
    @Expose
    private Integer nZoomLevel;
    // Active is stored as received rather than as a boolean, so any text the source sends is kept
    // unchanged.
    @JsonProperty("active")
    @Expose
    private String active;

    @JsonProperty("pkPadiglione")
    public String getPkPadiglione() {
        return pkPadiglione;
    }

    @JsonProperty("pkPadiglione")
    public void setPkPadiglione(String pkPadiglione) {
        this.pkPadiglione = pkPadiglione;
    }

    @JsonProperty("geometriaEnvelope")
    public String getGeometriaEnvelope() {
        return geometriaEnvelope;
    }

    @JsonProperty("geometriaEnvelope")
    public void setGeometriaEnvelope(String geometriaEnvelope) {
        this.geometriaEnvelope = geometriaEnvelope;
    }

    @JsonProperty("rotApp")
    public String getRotApp() {
        return rotApp;
    }

    @JsonProperty("rotApp")
    public void setRotApp(String rotApp) {
        this.rotApp = rotApp;
    }

    @JsonProperty("rotTotem")
    public String getRotTotem() {
        return rotTotem;
    }

    @JsonProperty("rotTotem")
    public void setRotTotem(String rotTotem) {
        this.rotTotem = rotTotem;
    }

    @JsonProperty("nudoApp")
    public String getNudoApp() {
        return nudoApp;
    }

    @JsonProperty("nudoApp")
    public void setNudoApp(String nudoApp) {
        this.nudoApp = nudoApp;
    }

    @JsonProperty("nomePadiglione")
    public String getNomePadiglione() {
        return nomePadiglione;
    }

    @JsonProperty("nomePadiglione")
    public void setNomePadiglione(String nomePadiglione) {
        this.nomePadiglione = nomePadiglione;
    }

    @JsonProperty("centrX")
    public String getCentrX() {
        return centrX;
    }

    @JsonProperty("centrX")
    public void setCentrX(String centrX) {
        this.centrX = centrX;
    }

    @JsonProperty("centrY")
    public String getCentrY() {
        return centrY;
    }

    @JsonProperty("centrY")
    public void setCentrY(String centrY) {
        this.centrY = centrY;
    }

    @JsonProperty("worldWidth")
    public String getWorldWidth() {
        return worldWidth;
    }

    @JsonProperty("worldWidth")
    public void setWorldWidth(String worldWidth) {
        this.worldWidth = worldWidth;
    }

    @JsonProperty("worldHeight")
    public String getWorldHeight() {
        return worldHeight;
    }

    @JsonProperty("worldHeight")
    public void setWorldHeight(String worldHeight) {
        this.worldHeight = worldHeight;
    }

    @JsonProperty("tileWidth")
    public String getTileWidth() {
        return tileWidth;
    }

    @JsonProperty("tileWidth")
    public void setTileWidth(String tileWidth) {
        this.tileWidth = tileWidth;
    }

    @JsonProperty("tileHeight")
    public String getTileHeight() {
        return tileHeight;
    }

    @JsonProperty("tileHeight")
    public void setTileHeight(String tileHeight) {
        this.tileHeight = tileHeight;
    }

    @JsonProperty("idManifestazione")
    public Integer getIdManifestazione() {
        return idManifestazione;
    }

    @JsonProperty("idManifestazione")
    public void setIdManifestazione(Integer idManifestazione) {
        this.idManifestazione = idManifestazione;
    }

    @JsonProperty("codicePadiglione")
    public Integer getCodicePadiglione() {
        return codicePadiglione;
    }

    @JsonProperty("codicePadiglione")
    public void setCodicePadiglione(Integer codicePadiglione) {
        this.codicePadiglione = codicePadiglione;
    }

    // Without this annotation, Jackson's default naming would turn getNZoomLevel into the key
    // nzoomLevel, so the explicit name keeps reading and writing on nZoomLevel.
    @JsonProperty("nZoomLevel")
    public Integer getNZoomLevel() {
        return nZoomLevel;
    }

    // The setter carries the same explicit name so that deserialisation also matches nZoomLevel
    // rather than the derived nzoomLevel.
    @JsonProperty("nZoomLevel")
    public void setNZoomLevel(Integer nZoomLevel) {
        this.nZoomLevel = nZoomLevel;
    }

    @JsonProperty("active")
    public String getActive() {
        return active;
    }

    // No check is applied here, so values such as an empty string are accepted as they are.
    @JsonProperty("active")
    public void setActive(String active) {
        this.active = active;
    }

}
