/*
 * Carries a masterplan payload that Gson maps to and from JSON: two GML strings, a list of tile
 * strings and an info string kept as unparsed text. Each field carries @Expose, so it is still
 * read and written when Gson is set to handle only exposed fields.
 */
package it.dortevio.mobile.plast18.models.map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Masterplan {

    @Expose
    private String gml;
    /**
     * Binds this field to the snake_case JSON key "gml_servizi"; renaming the Java field leaves
     * the JSON mapping unchanged.
     */
    @SerializedName("gml_servizi")
    @Expose
    private String gmlServizi;
    @Expose
    private List<String> tiles = new ArrayList<String>();
    @SerializedName("info_json")
    @Expose
    private String infoJson;
    /**
     * 
     * @return
     *     The gml
     */
    public String getGml() {
        return gml;
    }

    /**
     * 
     * @param gml
     *     The gml
     */
    public void setGml(String gml) {
        this.gml = gml;
    }

    /**
     * 
     * @return
     *     The gmlServizi
     */
    public String getGmlServizi() {
        return gmlServizi;
    }

    /**
     * 
     * @param gmlServizi
     *     The gml_servizi
     */
    public void setGmlServizi(String gmlServizi) {
        this.gmlServizi = gmlServizi;
    }

    /**
     * 
     * @return
     *     The tiles
     */
    public List<String> getTiles() {
        return tiles;
    }

    /**
     * 
     * @param tiles
     *     The tiles
     */
    public void setTiles(List<String> tiles) {
        // Stores the caller's list itself, so later changes to that list show through getTiles,
        // and passing null replaces the empty default.
        this.tiles = tiles;
    }

    /**
     * 
     * @return
     *     The infoJson
     */
    public String getInfoJson() {
        return infoJson;
    }

    /**
     *
     * @param infoJson
     *     The info_json
     */
    public void setInfoJson(String infoJson) {
        this.infoJson = infoJson;
    }


}
