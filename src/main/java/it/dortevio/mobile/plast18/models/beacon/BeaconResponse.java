/*
 * Gson root of the beacon response: a single res object.
 */
package it.dortevio.mobile.plast18.models.beacon;

import com.google.gson.annotations.Expose;

public class BeaconResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
