/*
 * Walks the SDK end to end under Robolectric. It sets age 30, gender 1 and a simulated network
 * location, and prints what each ad-network builder gets from PrineRelSDKSettings. It then sends a
 * plain GET, the country lookup, the banner zone twice and an impression count to a local
 * ApiServer. Output is printed, not asserted, so this run checks nothing by itself.
 */
package prinerel.sdk;

import static org.robolectric.Shadows.shadowOf;

import prinerel.api.ApiServer;
import prinerel.sdk.PrineRelRequestsTest.Result;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLocation;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.base.PrineRelRequest;
import prinerel.sdk.base.PrineRelRequestCountryGet;
import prinerel.sdk.base.PrineRelRequestGet;
import prinerel.sdk.base.PrineRelRequestPost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.flurry.android.ads.FlurryAdTargeting;
import com.google.android.gms.ads.AdRequest;
import com.smaato.soma.internal.requests.settings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's example: does the app's part, then runs each builder and request against the local
 * stand-in of the API server and prints each result. Run it with: mvn -q test -Dtest=PrineRelExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrineRelExample {

    /**
     * Throws if the builder has no location, so it depends on the location simulated in run
     * reaching PrineRelLocation.
     */
    private static String describe(AdRequest.Builder builder) {
        return builder.getLocation().getLatitude() + "," + builder.getLocation().getLongitude()
                + " gender " + builder.getGender() + " birthday " + builder.getBirthday()
                + " content URL " + builder.getContentUrl();
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Creating the server also routes the SDK's https URLs to it, and it answers the country
        // lookup with TR.
        ApiServer server = new ApiServer("TR");
        // PrineRelSDKSettingsTest expects the Google builders to take their content URL from this
        // intent extra.
        Intent intent = new Intent().putExtra("PRINEREL_CONTENT_URL", "https://example.com/article");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).create().get();

        // init must come first: it creates the preferences and the executor and starts a country
        // lookup against the server created above.
        PrineRel.getInstance().init(app);
        PrineRel.getInstance().setAge(30);
        PrineRel.getInstance().setGender(1);
        // start runs before the location is simulated so that the listener it registers receives
        // it; idling the main looper delivers the update.
        PrineRelLocation.start(app);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.01);
        fix.setLongitude(28.98);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        UserSettings smaato = PrineRelSDKSettings.getSmaatoUserSettings();
        System.out.println("Smaato: " + smaato.getLatitude() + "," + smaato.getLongitude()
                + " age " + smaato.getAge() + " gender " + smaato.getUserGender());
        FlurryAdTargeting flurry = PrineRelSDKSettings.getFlurryAdTargeting();
        System.out.println("Flurry: " + flurry.getLatitude() + "," + flurry.getLongitude()
                + " age " + flurry.getAge() + " gender " + flurry.getGender());
        System.out.println("Ad Manager: " + describe(PrineRelSDKSettings.getPublisherAdRequest(activity)));
        System.out.println("AdMob: " + describe(PrineRelSDKSettings.getAdRequestBuilder(activity)));
        System.out.println("MoPub keywords: " + PrineRelSDKSettings.getMopubKeywords());

        Result get = new Result();
        // A bare request to the server's host; await idles the main looper until a listener is
        // called.
        new PrineRelRequest(server.host(), get).get("/v1/country");
        System.out.println("GET " + server.host() + "/v1/country: " + get.await());
        Result country = new Result();
        new PrineRelRequestCountryGet(app, country).go();
        // Waits for init's own lookup to store TR, so the next line prints the stored country
        // rather than the locale fallback.
        PrineRelRequestsTest.awaitCountry("TR");
        System.out.println("Country: " + country.await() + ", stored by init: " + PrineRelPreferences.getInstance().getCountry());
        // The second fetch should leave the printed hit count unchanged, because the server marks
        // zone replies max-age=600 and the HTTP cache answers instead.
        for (int i = 0; i < 2; i++) {
            Result zone = new Result();
            new PrineRelRequestGet(app, "banner", zone).go();
            System.out.println("Zone banner: " + zone.await() + " (server hits so far: " + server.hits() + ")");
        }
        Result count = new Result();
        // Posts one impression; the server counts each POST to its count path and replies with the
        // running total.
        new PrineRelRequestPost(count).go("zone=banner&type=impression");
        System.out.println("Count: " + count.await());
        server.stop();
    }
}
