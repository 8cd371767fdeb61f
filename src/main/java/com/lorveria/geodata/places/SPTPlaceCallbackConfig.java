package com.lorveria.geodata.places;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/** A place callback the host registers: which place, entering or leaving, and its id. */
@Keep
public class SPTPlaceCallbackConfig {
    @Keep
    public enum PlaceType { HOME, WORK, CUSTOM }

    @Keep
    public enum PlaceTransition { ENTER, EXIT }

    private int id;
    private PlaceType type = PlaceType.CUSTOM;
    private PlaceTransition transition = PlaceTransition.ENTER;

    public static SPTPlaceCallbackConfig getDefaultConfig() {
        return new SPTPlaceCallbackConfig();
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public PlaceType getType() { return type; }

    public void setType(PlaceType type) { this.type = type; }

    public PlaceTransition getTransition() { return transition; }

    public void setTransition(PlaceTransition transition) { this.transition = transition; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("type", type.name()).put("transition", transition.name());
        } catch (JSONException ignored) {
            // plain values
        }
        return json;
    }
}
