/*
 * Checks the SDK's requests against a local ApiServer under Robolectric: a raw GET, a zone
 * configuration, an impression count, the country lookup, and what a zone falls back to once the
 * server is gone. Each test gets a new server and runs PrineRel.init, then waits until that lookup
 * has stored TR. Replies reach the shared Result listener on the main looper, which await keeps
 * idling.
 */
package prinerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import prinerel.api.ApiServer;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.base.PrineRelRequest;
import prinerel.sdk.base.PrineRelRequestCountryGet;
import prinerel.sdk.base.PrineRelRequestGet;
import prinerel.sdk.base.PrineRelRequestPost;
import prinerel.sdk.listener.PrineRelImpressionRequestListener;
import prinerel.sdk.listener.PrineRelRequestListener;
import prinerel.sdk.listener.PrineRelRequestListenerJSON;
import prinerel.sdk.model.PrineRelBannerResponse;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrineRelRequestsTest {

    private Context app;
    private ApiServer server;

    /** Takes what any of the SDK's listeners is given: a JSON reply's text, or "error" on the UI thread. */
    static class Result implements PrineRelRequestListenerJSON, PrineRelRequestListener, PrineRelImpressionRequestListener {
        /**
         * volatile because a listener may be called on a thread other than the test's; null means
         * no listener has been called yet.
         */
        private volatile String value;

        public void onResponse(JSONObject obj) {
            value = obj.toString();
        }

        public void onResponse(PrineRelBannerResponse obj) {
            value = obj.getJSON().toString();
        }

        public void onError(String str, Exception e) {
            onError(str);
        }

        public void onError(String str) {
            // Records which thread the error arrived on, so an assertion on "error" also checks it
            // came on the main looper.
            value = Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the UI thread";
        }

        /** Runs the main looper, where replies arrive, until a listener is called. */
        String await() throws InterruptedException {
            // Gives up after 500 rounds of 10 ms, about five seconds, and returns null so that the
            // assertion fails instead of hanging.
            for (int i = 0; value == null && i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return value;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ApiServer("TR");
        PrineRel.getInstance().init(app);
        // Waits until init's lookup has stored TR before a test sends its own requests.
        awaitCountry("TR");
    }

    /** Runs the main looper until the country lookup that PrineRel.init started is stored. */
    static void awaitCountry(String country) throws InterruptedException {
        // Stops early once the stored country matches; if it never does, the loop ends after 500
        // rounds without failing.
        for (int i = 0; !country.equals(PrineRelPreferences.getInstance().getCountry()) && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        // Stopping frees the port; the next test's ApiServer takes a new one and updates the port
        // that https URLs are sent to.
        server.stop();
    }

    private String zone(String id) throws InterruptedException {
        Result result = new Result();
        new PrineRelRequestGet(app, id, result).go();
        return result.await();
    }

    @Test
    public void requestGetsJson() throws Exception {
        Result result = new Result();
        new PrineRelRequest(server.host(), result).get("/v1/country");
        // The server writes a space after the colon, so the compact text shows the reply was
        // parsed into a JSONObject.
        assertEquals("{\"country\":\"TR\"}", result.await());
        Result missing = new Result();
        new PrineRelRequest(server.host(), missing).get("/v1/missing");
        // A 404 reaches onError on the main looper, which Result records as plain "error".
        assertEquals("error", missing.await());
    }

    @Test
    public void zoneConfiguration() throws Exception {
        // The server echoes the id, country and version from the zone URL path, so this also
        // checks the path the SDK builds, using the country that init stored.
        assertEquals("{\"id\":\"banner\",\"country\":\"TR\",\"version\":\"1.0\"}", zone("banner"));
    }

    @Test
    public void postCount() throws Exception {
        Result result = new Result();
        new PrineRelRequestPost(result).go("zone=banner&type=impression");
        // The count is 1 because each test creates a new ApiServer whose counter starts at zero.
        assertEquals("{\"counts\":1}", result.await());
    }

    @Test
    public void country() throws Exception {
        Result result = new Result();
        new PrineRelRequestCountryGet(app, result).go();
        assertEquals("{\"country\":\"TR\"}", result.await());
    }

    @Test
    public void zoneFallsBackToCacheThenKeptCopyThenError() throws Exception {
        // The second fetch must not reach the server: the zone reply carries max-age=600, so the
        // HTTP response cache answers it.
        String first = zone("cached");
        int hits = server.hits();
        assertEquals(first, zone("cached"));
        assertEquals(hits, server.hits());

        // With the server stopped and the HTTP cache deleted, only the copy kept in preferences
        // can answer this zone.
        server.stop();
        HttpResponseCache.getInstalled().delete();
        assertEquals(first, zone("cached"));
        // A zone that was never fetched has no kept copy, so it ends in onError.
        assertEquals("error", zone("never-fetched"));

        // The count and country requests have no kept copy, so both fail once the server is
        // stopped.
        Result count = new Result();
        new PrineRelRequestPost(count).go("zone=cached");
        assertEquals("error", count.await());
        Result country = new Result();
        new PrineRelRequestCountryGet(app, country).go();
        assertEquals("error", country.await());
    }
}
