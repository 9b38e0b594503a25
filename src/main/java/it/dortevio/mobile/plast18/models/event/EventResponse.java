/*
 * Jackson model of an id, a descrizione and a list of events, each taken from the JSON key named
 * in its JsonProperty. Unknown keys are ignored, and null fields are left out when Jackson writes
 * it.
 */
package it.dortevio.mobile.plast18.models.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EventResponse {

    @JsonProperty("id")
    @Expose
    private String id;

    @JsonProperty("descrizione")
    @Expose
    private String descrizione;

    /**
     * Starts as an empty list, so getEventi returns a list when the JSON has no eventi key, unless
     * setEventi or the JSON sets null explicitly.
     */
    @JsonProperty("eventi")
    @Expose
    private List<Event> eventi = new ArrayList<>();

    public EventResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public List<Event> getEventi() {
        return eventi;
    }

    public void setEventi(List<Event> eventi) {
        this.eventi = eventi;
    }
}
