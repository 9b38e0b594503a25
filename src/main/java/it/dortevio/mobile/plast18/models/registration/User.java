/*
 * Gson wrapper that holds one person, read through getPerson.
 */
package it.dortevio.mobile.plast18.models.registration;

import com.google.gson.annotations.Expose;

public class User {

    @Expose
    private Person person;

    public Person getPerson() {
        return person;
    }
}
