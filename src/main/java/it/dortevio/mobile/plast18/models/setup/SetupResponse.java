/*
 * Gson wrapper that exposes the single res object of a setup reply.
 */
package it.dortevio.mobile.plast18.models.setup;

import com.google.gson.annotations.Expose;

public class SetupResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
