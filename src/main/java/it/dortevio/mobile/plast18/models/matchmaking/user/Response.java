/*
 * Gson model pairing an Integer status with an Infouser. Both stay null when their keys are
 * missing.
 */
package it.dortevio.mobile.plast18.models.matchmaking.user;

import com.google.gson.annotations.Expose;

public class Response {

    @Expose
    private Integer status;
    @Expose
    private Infouser infouser;

    public Integer getStatus() {
        return status;
    }

    public Infouser getInfouser() {
        return infouser;
    }
}
