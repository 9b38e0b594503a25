/*
 * Gson wrapper that holds one Body.
 */
package it.dortevio.mobile.plast18.models.beacon;

import com.google.gson.annotations.Expose;

public class Header {

    @Expose
    private Body body;

    public Body getBody() {
        return body;
    }
}
