/*
 * Gson wrapper that exposes the single res object of a matchmaking reply.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import com.google.gson.annotations.Expose;

public class MatchMakingResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
