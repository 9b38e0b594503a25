/*
 * Holds a user's name, surname, company and role. Gson reads it from JSON, OrmLite stores it in
 * the Infouser table, and it is passed in parcels. The parcel constructor and writeToParcel share
 * one field order and both leave out the database id.
 */
package it.dortevio.mobile.plast18.models.matchmaking.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Infouser")
public class Infouser implements Parcelable {

    /**
     * Assigned by the database on insert and not written to the parcel, so a copy rebuilt from a
     * parcel has a null id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @Expose
    @DatabaseField(canBeNull = true)
    private String name;

    @Expose
    @DatabaseField(canBeNull = true)
    private String surname;

    @Expose
    @DatabaseField(canBeNull = true)
    private String company;

    @Expose
    @DatabaseField(canBeNull = true)
    private String userRole;

    /**
     * OrmLite and Gson use this no-argument constructor to create instances before setting their
     * fields.
     */
    public Infouser() {
    }

    /**
     * Reads name, surname, company and userRole, in exactly the order writeToParcel writes them.
     * Reordering either side would swap values between fields.
     */
    public Infouser(Parcel in) {
        name = in.readString();
        surname = in.readString();
        company = in.readString();
        userRole = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getCompany() {
        return company;
    }

    public String getUserRole() {
        return userRole;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(company);
        dest.writeString(userRole);
    }

    public static final Parcelable.Creator<Infouser> CREATOR = new Parcelable.Creator<Infouser>() {
        @Override
        public Infouser createFromParcel(Parcel source) {
            return new Infouser(source);
        }

        @Override
        public Infouser[] newArray(int size) {
            return new Infouser[size];
        }
    };
}
