/*
 * Gson model with two lists of meetings, meetings and extra. Each starts empty, so its getter
 * returns a list when the JSON has no such key.
 */
package it.dortevio.mobile.plast18.models.matchmaking;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Response {

    @Expose
    private List<Meeting> meetings = new ArrayList<>();
    @Expose
    private List<Meeting> extra = new ArrayList<>();

    public List<Meeting> getMeetings() {
        return meetings;
    }

    public List<Meeting> getExtra() {
        return extra;
    }
}
