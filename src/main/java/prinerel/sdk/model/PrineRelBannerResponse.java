package prinerel.sdk.model;

import org.json.JSONObject;

/**
 * A zone's configuration, made from the zone's JSON.
 */
public class PrineRelBannerResponse {

    private JSONObject JSON;

    public PrineRelBannerResponse(JSONObject json) {
        // Holds the given JSONObject itself, so later changes to it show here.
        this.JSON = json;
    }

    public JSONObject getJSON() {
        return JSON;
    }
}
