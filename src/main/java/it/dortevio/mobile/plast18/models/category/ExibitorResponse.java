/*
 * Wraps a JSON reply whose "result" array holds Exibitor entries, mapped for both Jackson and
 * Gson. Jackson ignores any other keys and omits the list when it is null.
 */
package it.dortevio.mobile.plast18.models.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "result"
})

public class ExibitorResponse {

    // The empty-list default stays in place when the reply has no "result" key, so callers get an
    // empty list. An explicit JSON null, or setResult(null), leaves it null.
    @JsonProperty("result")
    @Expose
    @SerializedName("result")
    private List<Exibitor> result = new ArrayList<>();

    /**
     * @return
     * The result
     */
    @JsonProperty("result")
    public List<Exibitor> getResult() {
        return result;
    }

    /**
     * @param result
     * The result
     */
    public void setResult(List<Exibitor> result) {
        this.result = result;
    }

}
