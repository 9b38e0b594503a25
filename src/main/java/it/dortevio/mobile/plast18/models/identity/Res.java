/*
 * Gson model that holds one header object, read through getHeader.
 */
package it.dortevio.mobile.plast18.models.identity;

import com.google.gson.annotations.Expose;

public class Res {

    @Expose
    private Header header;

    public Header getHeader() {
        return header;
    }
}
