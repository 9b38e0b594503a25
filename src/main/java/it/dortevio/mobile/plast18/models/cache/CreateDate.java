/*
 * Holds a creation time as the raw JSON string, with no parsing.
 */
package it.dortevio.mobile.plast18.models.cache;

import com.google.gson.annotations.Expose;

public class CreateDate {

    @Expose
    private String time;

    public String getTime() {
        return time;
    }
}
