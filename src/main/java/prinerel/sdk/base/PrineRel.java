package prinerel.sdk.base;

import prinerel.sdk.listener.PrineRelImpressionRequestListener;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's singleton. init sets up the preferences and the shared executor that the requests run
 * on, and starts the country lookup whose answer goes into the zone URLs. Age and gender come from
 * the app; until they are set, age is 0 and gender is neither 0 (male) nor 1 (female).
 */
public class PrineRel {

    private static PrineRel INSTANCE;
    private Executor EXECUTOR;
    private boolean INITED;
    private int AGE;
    /**
     * -1 keeps an unset gender apart from both 0 (male) and 1 (female).
     */
    private int GENDER = -1;

    /**
     * Synchronized so that threads calling this first at the same time still share one instance.
     */
    public static synchronized PrineRel getInstance() {
        if (INSTANCE == null)
            INSTANCE = new PrineRel();
        return INSTANCE;
    }

    /**
     * Calling init again replaces the preferences and the executor and starts another country
     * lookup.
     */
    public void init(Context context) {
        // The preferences must exist before the lookup starts, because its reply stores the
        // country in them.
        PrineRelPreferences.newInstance(context);
        EXECUTOR = Executors.newCachedThreadPool();
        INITED = true;
        new PrineRelRequestCountryGet(context, new PrineRelImpressionRequestListener() {
            @Override
            public void onResponse(JSONObject obj) {
                // A reply without "country" stores an empty string, which getCountry then returns
                // instead of the locale's country.
                PrineRelPreferences.getInstance().setCountry(obj.optString("country"));
            }

            @Override
            public void onError(String str) {
                PrineRelLog.log("Country " + str);
            }
        }).go();
    }

    public boolean isInited() {
        return INITED;
    }

    public Executor getExecutor() {
        return EXECUTOR;
    }

    public int getAge() {
        return AGE;
    }

    public void setAge(int age) {
        this.AGE = age;
    }

    public int getGender() {
        return GENDER;
    }

    public void setGender(int gender) {
        this.GENDER = gender;
    }
}
