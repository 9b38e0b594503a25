/*
 * Maps a JSON object that nests an Edizioni, a Locazione and a Mappe beside string codes and two
 * Integers, and makes the whole tree Parcelable. writeToParcel writes strings with writeString and
 * every other field with writeValue, and the Parcel constructor mirrors that sequence exactly.
 * Nested objects recurse into their own writeToParcel and Parcel constructors. Extra holds one of
 * these and writes it with writeValue.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Manifestazioni implements Parcelable{
    @Expose
    private String codiceExpopage;
    @Expose
    @SerializedName("codice_match_making")
    private String codiceMatchMaking;
    @Expose
    private Edizioni edizioni;
    @Expose
    private Integer id;
    @Expose
    private Locazione locazione;
    @Expose
    private Mappe mappe;
    @Expose
    private String nome;
    /**
     * principal is an Integer, so a value absent from the JSON stays null, and writeValue carries
     * that null through the Parcel.
     */
    @Expose
    private Integer principal;

    /**
     *
     * @return
     * The codiceExpopage
     */
    public String getCodiceExpopage() {
        return codiceExpopage;
    }

    /**
     *
     * @param codiceExpopage
     * The codiceExpopage
     */
    public void setCodiceExpopage(String codiceExpopage) {
        this.codiceExpopage = codiceExpopage;
    }

    /**
     *
     * @return
     * The codiceMatchMaking
     */
    public String getCodiceMatchMaking() {
        return codiceMatchMaking;
    }

    /**
     *
     * @param codiceMatchMaking
     * The codice_match_making
     */
    public void setCodiceMatchMaking(String codiceMatchMaking) {
        this.codiceMatchMaking = codiceMatchMaking;
    }

    /**
     *
     * @return
     * The edizioni
     */
    public Edizioni getEdizioni() {
        return edizioni;
    }

    /**
     *
     * @param edizioni
     * The edizioni
     */
    public void setEdizioni(Edizioni edizioni) {
        this.edizioni = edizioni;
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The locazione
     */
    public Locazione getLocazione() {
        return locazione;
    }

    /**
     *
     * @param locazione
     * The locazione
     */
    public void setLocazione(Locazione locazione) {
        this.locazione = locazione;
    }

    /**
     *
     * @return
     * The mappe
     */
    public Mappe getMappe() {
        return mappe;
    }

    /**
     *
     * @param mappe
     * The mappe
     */
    public void setMappe(Mappe mappe) {
        this.mappe = mappe;
    }

    /**
     *
     * @return
     * The nome
     */
    public String getNome() {
        return nome;
    }

    /**
     *
     * @param nome
     * The nome
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     *
     * @return
     * The principal
     */
    public Integer getPrincipal() {
        return principal;
    }

    /**
     *
     * @param principal
     * The principal
     */
    public void setPrincipal(Integer principal) {
        this.principal = principal;
    }

    /**
     * No-argument constructor for Gson or manual construction; nested objects stay null until set.
     */
    public Manifestazioni(){

    }

    /**
     * The read order is codiceExpopage, codiceMatchMaking, edizioni, id, locazione, mappe, nome,
     * principal, the same as writeToParcel. If edizioni and id were swapped on one side only,
     * readValue would return an Integer where an Edizioni is expected and the cast would throw
     * ClassCastException.
     */
    public Manifestazioni(Parcel in){
        this.setCodiceExpopage(in.readString());
        this.setCodiceMatchMaking(in.readString());
        // readValue sees the Parcelable tag, then uses the Edizioni class loader to resolve the
        // class name stored in the Parcel and calls its CREATOR.
        this.setEdizioni((Edizioni) in.readValue(Edizioni.class.getClassLoader()));
        this.setId((Integer) in.readValue(Integer.class.getClassLoader()));
        this.setLocazione((Locazione) in.readValue(Locazione.class.getClassLoader()));
        this.setMappe((Mappe) in.readValue(Mappe.class.getClassLoader()));
        this.setNome(in.readString());
        this.setPrincipal((Integer) in.readValue(Integer.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getCodiceExpopage());
        dest.writeString(this.getCodiceMatchMaking());
        // writeValue calls Edizioni.writeToParcel with flags 0 instead of this method's flags; a
        // null nested object is written as a null tag and read back as null.
        dest.writeValue(this.getEdizioni());
        dest.writeValue(this.getId());
        dest.writeValue(this.getLocazione());
        dest.writeValue(this.getMappe());
        dest.writeString(this.getNome());
        dest.writeValue(this.getPrincipal());
    }

    /**
     * Android finds this field by the name CREATOR; Extra's readValue call reaches it when it
     * rebuilds its nested Manifestazioni.
     */
    public static final Parcelable.Creator<Manifestazioni> CREATOR = new Parcelable.Creator<Manifestazioni>() {
        @Override
        public Manifestazioni createFromParcel(Parcel source) {
            return new Manifestazioni(source);
        }

        @Override
        public Manifestazioni[] newArray(int size) {
            return new Manifestazioni[size];
        }
    };
}
