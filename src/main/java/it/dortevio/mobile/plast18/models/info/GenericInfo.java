/*
 * Holds one info record deserialized by Gson from JSON and carries it between Android components
 * as a Parcelable. Gson fills the fields through @Expose and @SerializedName, while writeToParcel
 * and the Parcel constructor flatten and rebuild the same fields. Those two must walk the fields
 * in one identical order, since a Parcel stores values by position and not by name. CREATOR links
 * the Parcel constructor into the Android unmarshalling path.
 */
package it.dortevio.mobile.plast18.models.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenericInfo implements Parcelable{

    @Expose
    private String code;
    @Expose
    private String htmlDescription;
    @SerializedName("htmlDescription_alt")
    @Expose
    private String htmlDescriptionAlt;
    @Expose
    private String icon;
    @Expose
    private Integer id;
    @Expose
    private String img;
    @Expose
    private InfoType infoType;
    @Expose
    private Integer resCode;
    @Expose
    private Show show;
    @Expose
    private String textDescription;
    @Expose
    private String title;
    @SerializedName("title_alt")
    @Expose
    private String titleAlt;
    @Expose
    private String url;
    @SerializedName("url_alt")
    @Expose
    private String urlAlt;

    /**
     * 
     * @return
     *     The code
     */
    public String getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 
     * @return
     *     The htmlDescription
     */
    public String getHtmlDescription() {
        return htmlDescription;
    }

    /**
     * 
     * @param htmlDescription
     *     The htmlDescription
     */
    public void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
    }

    /**
     * 
     * @return
     *     The htmlDescriptionAlt
     */
    public String getHtmlDescriptionAlt() {
        return htmlDescriptionAlt;
    }

    /**
     * 
     * @param htmlDescriptionAlt
     *     The htmlDescription_alt
     */
    public void setHtmlDescriptionAlt(String htmlDescriptionAlt) {
        this.htmlDescriptionAlt = htmlDescriptionAlt;
    }

    /**
     * 
     * @return
     *     The icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 
     * @param icon
     *     The icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The img
     */
    public String getImg() {
        return img;
    }

    /**
     * 
     * @param img
     *     The img
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * 
     * @return
     *     The infoType
     */
    public InfoType getInfoType() {
        return infoType;
    }

    /**
     * 
     * @param infoType
     *     The infoType
     */
    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    /**
     * 
     * @return
     *     The resCode
     */
    public Integer getResCode() {
        return resCode;
    }

    /**
     * 
     * @param resCode
     *     The resCode
     */
    public void setResCode(Integer resCode) {
        this.resCode = resCode;
    }

    /**
     * 
     * @return
     *     The show
     */
    public Show getShow() {
        return show;
    }

    /**
     * 
     * @param show
     *     The show
     */
    public void setShow(Show show) {
        this.show = show;
    }

    /**
     * 
     * @return
     *     The textDescription
     */
    public String getTextDescription() {
        return textDescription;
    }

    /**
     * 
     * @param textDescription
     *     The textDescription
     */
    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @return
     *     The titleAlt
     */
    public String getTitleAlt() {
        return titleAlt;
    }

    /**
     * 
     * @param titleAlt
     *     The title_alt
     */
    public void setTitleAlt(String titleAlt) {
        this.titleAlt = titleAlt;
    }

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 
     * @return
     *     The urlAlt
     */
    public String getUrlAlt() {
        return urlAlt;
    }

    /**
     * 
     * @param urlAlt
     *     The url_alt
     */
    public void setUrlAlt(String urlAlt) {
        this.urlAlt = urlAlt;
    }

    /**
     * No-argument constructor for building an empty instance, for example by Gson or before
     * calling the setters; all fields start null.
     */
    public GenericInfo() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, reading each value in the same
     * order; reading id before icon, for example, would shift every later value onto the wrong
     * field.
     */
    public GenericInfo(Parcel source) {
        setCode(source.readString());
        setHtmlDescription(source.readString());
        setHtmlDescriptionAlt(source.readString());
        setIcon(source.readString());
        // readInt returns a primitive that is boxed into id, so an unpacked record always has a
        // non-null id.
        setId(source.readInt());
        setImg(source.readString());
        // readParcelable reads the class name written by writeParcelable and loads InfoType
        // through this class's loader; a null written on the other side comes back as null.
        setInfoType((InfoType) source.readParcelable(GenericInfo.class.getClassLoader()));
        // readValue pairs with writeValue, which tags the value with its type, so a null resCode
        // survives the round trip.
        setResCode((Integer) source.readValue(Integer.class.getClassLoader()));
        setShow((Show) source.readParcelable(GenericInfo.class.getClassLoader()));
        setTextDescription(source.readString());
        setTitle(source.readString());
        setTitleAlt(source.readString());
        setUrl(source.readString());
        setUrlAlt(source.readString());
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCode());
        dest.writeString(getHtmlDescription());
        dest.writeString(getHtmlDescriptionAlt());
        dest.writeString(getIcon());
        // Unboxes id to a primitive int, so id must be non-null when the object is parceled;
        // resCode instead goes through writeValue, which can carry null.
        dest.writeInt(getId());
        dest.writeString(getImg());
        // writeParcelable stores the class name and then the object's own fields, so InfoType and
        // Show must themselves be Parcelable.
        dest.writeParcelable(getInfoType(), flags);
        dest.writeValue(getResCode());
        dest.writeParcelable(getShow(), flags);
        dest.writeString(getTextDescription());
        dest.writeString(getTitle());
        dest.writeString(getTitleAlt());
        dest.writeString(getUrl());
        dest.writeString(getUrlAlt());
    }

    /**
     * Android looks up this static field by the name CREATOR to unmarshal GenericInfo values,
     * including arrays via newArray, which returns an array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<GenericInfo> CREATOR = new Parcelable.Creator<GenericInfo>() {
        @Override
        public GenericInfo createFromParcel(Parcel source) {
            return new GenericInfo(source);
        }

        @Override
        public GenericInfo[] newArray(int size) {
            return new GenericInfo[size];
        }
    };
}
