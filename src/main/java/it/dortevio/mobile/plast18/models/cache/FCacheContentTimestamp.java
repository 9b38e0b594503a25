/*
 * Holds one cached content entry as Gson maps it: a nested CreateDate, the content key and URL, a
 * numeric id, a result code and a show code, each reached through a plain getter and setter.
 * @SerializedName binds the snake_case JSON keys to the camelCase fields. No value is checked, and
 * the boxed Integers stay null when the JSON leaves them out.
 */
package it.dortevio.mobile.plast18.models.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FCacheContentTimestamp
{
    @Expose
    @SerializedName("create_date")
    private CreateDate createDate;
    @Expose
    @SerializedName("content_key")
    private String contentKey;
    @Expose
    @SerializedName("content_url")
    private String contentUrl;
    @Expose
    private Integer id;


    @Expose
    private Integer resCode;

    @Expose
    @SerializedName("show_code")
    private Integer showCode;

    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public CreateDate getCreateDate() {
        return createDate;
    }

    public void setCreateDate(CreateDate createDate) {
        this.createDate = createDate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getResCode() {
        return resCode;
    }

    public void setResCode(Integer resCode) {
        this.resCode = resCode;
    }

    public Integer getShowCode() {
        return showCode;
    }

    public void setShowCode(Integer showCode) {
        this.showCode = showCode;
    }
}
