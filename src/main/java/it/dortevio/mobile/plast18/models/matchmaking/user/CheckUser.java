/*
 * Gson wrapper that exposes the single res object of a user check reply.
 */
package it.dortevio.mobile.plast18.models.matchmaking.user;

import com.google.gson.annotations.Expose;

public class CheckUser {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
