/*
 * A group of services with an id, an image, a description, a colour and a list of services. Gson
 * parses it, and it is passed in parcels, where the service list is written as a generic list. The
 * public int fields index and clicked are plain state set by callers.
 */
package it.dortevio.mobile.plast18.models.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ServiceResponse implements Parcelable {

    @Expose
    private String id;

    @Expose
    private String image;

    @Expose
    private String descrizione;

    @Expose
    private String colore;

    @Expose
    private List<Service> servizi;

    /**
     * Not written to the parcel, so both index and clicked read as 0 in a copy rebuilt from a
     * parcel.
     */
    public int index;

    public int clicked;

    public ServiceResponse() {
    }

    public ServiceResponse(Parcel in) {
        id = in.readString();
        image = in.readString();
        descrizione = in.readString();
        colore = in.readString();
        // readArrayList uses the service class loader to rebuild each element that writeList
        // wrote. A list written as null reads back as null.
        servizi = in.readArrayList(Service.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getColore() {
        return colore;
    }

    public List<Service> getServizi() {
        return servizi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(descrizione);
        dest.writeString(colore);
        dest.writeList(servizi);
    }

    public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
        @Override
        public ServiceResponse createFromParcel(Parcel source) {
            return new ServiceResponse(source);
        }

        @Override
        public ServiceResponse[] newArray(int size) {
            return new ServiceResponse[size];
        }
    };
}
