package prinerel.sdk.base;

import prinerel.sdk.model.PrineRelBannerResponse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's stored values: the country from the lookup and a copy of each zone's JSON, kept under
 * the zone's id for when neither the HTTP cache nor the network can answer.
 */
public class PrineRelPreferences {

    private static PrineRelPreferences INSTANCE;
    private SharedPreferences PREFS;

    private PrineRelPreferences(Context context) {
        PREFS = context.getSharedPreferences("PrineRel", Context.MODE_PRIVATE);
    }

    /**
     * Replaces any earlier instance. getInstance returns null until this has run, which
     * PrineRel.init does.
     */
    public static PrineRelPreferences newInstance(Context context) {
        INSTANCE = new PrineRelPreferences(context);
        return INSTANCE;
    }

    public static PrineRelPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the country that the lookup stored, else the device locale's country.
     */
    public String getCountry() {
        // The locale is read on each call, so it follows locale changes until a country is stored.
        return PREFS.getString("country", Locale.getDefault().getCountry());
    }

    public void setCountry(String country) {
        // apply writes to disk in the background, but the next getCountry already sees the new
        // value.
        PREFS.edit().putString("country", country).apply();
    }

    /**
     * Keeps the zone's JSON under its id unless it came from the HTTP cache, where a copy was kept
     * when it came from the network.
     */
    public PrineRelBannerResponse setCache(JSONObject json, boolean fromCache) {
        if (!fromCache)
            PREFS.edit().putString("zone_" + json.optString("id"), json.toString()).apply();
        return new PrineRelBannerResponse(json);
    }

    public PrineRelBannerResponse getCache(String id) throws JSONException {
        String json = PREFS.getString("zone_" + id, null);
        // A missing copy and a corrupt one both throw JSONException, so one catch covers both.
        if (json == null)
            throw new JSONException("No stored zone " + id);
        return new PrineRelBannerResponse(new JSONObject(json));
    }

    public void removeCache(String id) {
        PREFS.edit().remove("zone_" + id).apply();
    }
}
