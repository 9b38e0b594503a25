/*
 * Gson model of a person's profile: first and last name, birthday, email, company and role, gender
 * and an avatar image value, all strings. Each field is bound to the JSON key of the same name.
 * The class has getters only, so its values come solely from parsing.
 */
package it.dortevio.mobile.plast18.models.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person {

    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * Kept as the raw JSON string; nothing here parses or checks it as a date.
     */
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("company")
    @Expose
    private String company;
    @SerializedName("companyRole")
    @Expose
    private String companyRole;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("avatarImg")
    @Expose
    private String avatarImg;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyRole() {
        return companyRole;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatarImg() {
        return avatarImg;
    }
}
