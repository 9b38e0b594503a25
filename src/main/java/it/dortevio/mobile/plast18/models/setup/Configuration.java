/*
 * One key/value pair of strings read from JSON. Either one is null if its key is absent.
 */
package it.dortevio.mobile.plast18.models.setup;

import com.google.gson.annotations.Expose;

public class Configuration {

    @Expose
    private String key;
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
