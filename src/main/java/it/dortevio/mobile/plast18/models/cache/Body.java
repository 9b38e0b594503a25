/*
 * Maps a response body with a cache-content timestamp object and a boxed result code, which Gson
 * reads and writes through the @Expose-marked fields.
 */
package it.dortevio.mobile.plast18.models.cache;

import com.google.gson.annotations.Expose;

public class Body {

    @Expose
    private FCacheContentTimestamp fCacheContentTimestamp;
    @Expose
    private Integer resCode;

    /**
     * No args constructor for use in serialization
     *
     */
    public Body() {
    }


    public FCacheContentTimestamp getFCacheContentTimestamp() {
        return fCacheContentTimestamp;
    }

    public void setFCacheContentTimestamp(FCacheContentTimestamp fCacheContentTimestamp) {
        this.fCacheContentTimestamp = fCacheContentTimestamp;
    }

    public Integer getResCode() {
        return resCode;
    }

    public void setResCode(Integer resCode) {
        this.resCode = resCode;
    }


}
