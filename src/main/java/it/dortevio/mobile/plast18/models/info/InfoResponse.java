/*
 * Gson wrapper that exposes the single res object of an info reply.
 */
package it.dortevio.mobile.plast18.models.info;

import com.google.gson.annotations.Expose;

public class InfoResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
