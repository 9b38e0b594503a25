/*
 * Gson root of the cache response: a single res object.
 */
package it.dortevio.mobile.plast18.models.cache;

import com.google.gson.annotations.Expose;

public class CacheResponse {

    @Expose
    private Res res;

    public Res getRes() {
        return res;
    }
}
