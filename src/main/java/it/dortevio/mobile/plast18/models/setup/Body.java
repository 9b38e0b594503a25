/*
 * Gson model holding the list of key/value configurations. It starts empty, so getConfigurations
 * returns a list when the key is missing.
 */
package it.dortevio.mobile.plast18.models.setup;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Body {

    @Expose
    private List<Configuration> configurations = new ArrayList<>();

    public List<Configuration> getConfigurations() {
        return configurations;
    }
}
