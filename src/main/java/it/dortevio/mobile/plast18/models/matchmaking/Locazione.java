/*
 * Carries a descrizione and an Integer id from JSON and copies them through a Parcel as a string
 * followed by a tagged value. The Parcel constructor reads them back in that same order.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Locazione implements Parcelable{
    @Expose
    private String descrizione;
    @Expose
    private Integer id;

    /**
     *
     * @return
     * The descrizione
     */
    public String getDescrizione() {
        return descrizione;
    }

    /**
     *
     * @param descrizione
     * The descrizione
     */
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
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

    public Locazione(){

    }

    public Locazione(Parcel in){
        this.setDescrizione(in.readString());
        // readValue pairs with the writeValue in writeToParcel, so a null id survives the round
        // trip as null instead of being forced to a number.
        this.setId((Integer) in.readValue(Integer.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getDescrizione());
        dest.writeValue(this.getId());
    }

    /**
     * Android looks up CREATOR by name; Manifestazioni reaches it through readValue when it
     * rebuilds its nested Locazione.
     */
    public static final Creator<Locazione> CREATOR = new Creator<Locazione>() {
        @Override
        public Locazione createFromParcel(Parcel source) {
            return new Locazione(source);
        }

        @Override
        public Locazione[] newArray(int size) {
            return new Locazione[size];
        }
    };
}
