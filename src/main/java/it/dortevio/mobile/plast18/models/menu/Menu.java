/*
 * One menu entry: a label, an alternate label, an icon, a calltoaction string and an int resCode.
 * Gson fills it from JSON, and it moves between components as a Parcelable. Both parcel directions
 * go through the getters and setters, in the same order.
 */
package it.dortevio.mobile.plast18.models.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Menu implements Parcelable {

    @Expose
    private String label;
    /**
     * Filled from the JSON key label_alt.
     */
    @SerializedName("label_alt")
    @Expose
    private String labelAlt;
    @Expose
    private String icon;
    @Expose
    private String calltoaction;
    /**
     * A primitive int, so it is 0 when the JSON has no resCode key.
     */
    @Expose
    private int resCode;

    public Menu() {
    }

    /**
     * Reads the four strings and then the int, in the order writeToParcel writes them. The int
     * must come last on both sides; reading it earlier would misread the string values that follow
     * it.
     */
    public Menu(Parcel source) {
        setLabel(source.readString());
        setLabelAlt(source.readString());
        setIcon(source.readString());
        setCalltoaction(source.readString());
        setResCode(source.readInt());
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelAlt() {
        return labelAlt;
    }

    public void setLabelAlt(String labelAlt) {
        this.labelAlt = labelAlt;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCalltoaction() {
        return calltoaction;
    }

    public void setCalltoaction(String calltoaction) {
        this.calltoaction = calltoaction;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLabel());
        dest.writeString(getLabelAlt());
        dest.writeString(getIcon());
        dest.writeString(getCalltoaction());
        dest.writeInt(getResCode());
    }

    /**
     * Android uses this creator to rebuild Menu objects, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
