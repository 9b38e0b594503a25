/*
 * Payload of the beacon response: the beacon list and the action list.
 */
package it.dortevio.mobile.plast18.models.beacon;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Body {

    /**
     * Both lists start empty, so a Body that is never filled returns empty lists rather than null.
     */
    @Expose
    private List<Beacon> beacons = new ArrayList<>();
    @Expose
    private List<Action> actions = new ArrayList<>();

    public List<Beacon> getBeacons() {
        return beacons;
    }

    public List<Action> getActions() {
        return actions;
    }
}
