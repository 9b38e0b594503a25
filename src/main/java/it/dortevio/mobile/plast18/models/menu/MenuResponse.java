/*
 * Gson wrapper that exposes the single res object of a menu reply.
 */
package it.dortevio.mobile.plast18.models.menu;

import com.google.gson.annotations.Expose;

public class MenuResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
