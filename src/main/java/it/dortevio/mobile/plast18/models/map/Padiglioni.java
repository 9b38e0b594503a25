/*
 * Describes one Padiglioni entry, filled by Gson from JSON and also passed between Android
 * components as a Parcelable. Gson maps codice, gml and tiles by field name and the other two
 * through their SerializedName keys. writeToParcel flattens the five fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. Any new
 * field must therefore be added at the same position in both.
 */
package it.dortevio.mobile.plast18.models.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Padiglioni  implements Parcelable{

    @Expose
    private String codice;
    @Expose
    private String gml;
    @SerializedName("gml_servizi")
    @Expose
    private String gmlServizi;
    @Expose
    private List<String> tiles = new ArrayList<String>();

    @SerializedName("info_json")
    @Expose
    private String infoJson;

    /**
     * Lets Gson and callers create an instance with the field initializers applied, keeping the
     * empty tiles list, alongside the Parcel constructor.
     */
    public Padiglioni() {
    }

    public Padiglioni(Parcel source) {
        setCodice(source.readString());
        setGml(source.readString());
        setGmlServizi(source.readString());
        // Rebuilds the tiles list stored by writeList, passing String's class loader for resolving
        // element types.
        setTiles(source.readArrayList(String.class.getClassLoader()));
        setInfoJson(source.readString());
    }

    /**
     * 
     * @return
     *     The codice
     */
    public String getCodice() {
        return codice;
    }

    /**
     * 
     * @param codice
     *     The codice
     */
    public void setCodice(String codice) {
        this.codice = codice;
    }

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

    @Override
    public int describeContents() {
        // Zero because none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCodice());
        dest.writeString(getGml());
        dest.writeString(getGmlServizi());
        dest.writeList(getTiles());
        dest.writeString(getInfoJson());
    }

    /**
     * Android looks up this static CREATOR field to unparcel instances. createFromParcel delegates
     * to the Parcel constructor, and newArray allocates a typed array of the requested size with
     * null slots.
     */
    public static final Parcelable.Creator<Padiglioni> CREATOR = new Parcelable.Creator<Padiglioni>() {
        @Override
        public Padiglioni createFromParcel(Parcel source) {
            return new Padiglioni(source);
        }

        @Override
        public Padiglioni[] newArray(int size) {
            return new Padiglioni[size];
        }
    };
}
