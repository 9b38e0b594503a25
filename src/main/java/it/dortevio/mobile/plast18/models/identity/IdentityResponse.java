/*
 * Gson wrapper that exposes the single res object of an identity reply.
 */
package it.dortevio.mobile.plast18.models.identity;

import com.google.gson.annotations.Expose;

public class IdentityResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
