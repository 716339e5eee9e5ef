/*
 * Checks what PrineRelSDKSettings puts into each ad network's settings from PrineRel's age and
 * gender and from PrineRelLocation. setUp starts location with a last known position of 41.5,
 * 29.25 and sets age 30 and gender 1. Tests that need other values change them first, and the last
 * test clears everything to show that unset values are left out.
 */
package prinerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrineRelSDKSettingsTest {

    private static final String URL = "https://example.com/article";

    /**
     * Sets the last known location before start, because start reads it only once at that moment;
     * a null location leaves isFound false.
     */
    private static void startLocation(Location fix) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        PrineRelLocation.start(app);
    }

    /**
     * The URL goes in as the PRINEREL_CONTENT_URL intent extra that the builders are expected to
     * read.
     */
    private static Activity activity(String contentUrl) {
        Intent intent = new Intent().putExtra("PRINEREL_CONTENT_URL", contentUrl);
        return Robolectric.buildActivity(Activity.class, intent).create().get();
    }

    /**
     * Only the year is compared; with age 30 the tests expect the current year minus 30.
     */
    private static int birthYear(AdRequest.Builder builder) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(builder.getBirthday());
        return calendar.get(Calendar.YEAR);
    }

    @Before
    public void setUp() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(29.25);
        startLocation(fix);
        PrineRel.getInstance().setAge(30);
        PrineRel.getInstance().setGender(1);
    }

    @Test
    public void smaatoUserSettings() {
        UserSettings settings = PrineRelSDKSettings.getSmaatoUserSettings();
        assertEquals(41.5, settings.getLatitude(), 0);
        assertEquals(29.25, settings.getLongitude(), 0);
        assertEquals(30, settings.getAge());
        // PrineRel's gender 1 becomes FEMALE.
        assertEquals(UserSettings.Gender.FEMALE, settings.getUserGender());
    }

    @Test
    public void flurryAdTargeting() {
        // Gender 0 becomes MALE in FlurryAdTargeting.
        PrineRel.getInstance().setGender(0);
        FlurryAdTargeting targeting = PrineRelSDKSettings.getFlurryAdTargeting();
        // Coordinates are compared as floats; 41.5 and 29.25 are exact in float, so a delta of 0
        // holds.
        assertEquals(41.5f, targeting.getLatitude(), 0);
        assertEquals(29.25f, targeting.getLongitude(), 0);
        assertEquals(30, targeting.getAge());
        assertEquals(FlurryGender.MALE, targeting.getGender());
    }

    @Test
    public void publisherAdRequest() {
        PublisherAdRequest.Builder builder = PrineRelSDKSettings.getPublisherAdRequest(activity(URL));
        assertEquals(41.5, builder.getLocation().getLatitude(), 0);
        // Gender 1 becomes GENDER_FEMALE, which is 2, so the builder's codes are one higher than
        // PrineRel's.
        assertEquals(PublisherAdRequest.GENDER_FEMALE, builder.getGender());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, birthYear(builder));
        assertEquals(URL, builder.getContentUrl());
    }

    @Test
    public void adRequestBuilder() {
        PrineRel.getInstance().setGender(0);
        AdRequest.Builder builder = PrineRelSDKSettings.getAdRequestBuilder(activity("site://news"));
        assertEquals(29.25, builder.getLocation().getLongitude(), 0);
        // Gender 0 becomes GENDER_MALE, which is 1.
        assertEquals(PublisherAdRequest.GENDER_MALE, builder.getGender());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, birthYear(builder));
        assertEquals("site://news", builder.getContentUrl());
    }

    @Test
    public void mopubKeywords() {
        // Age 30 and gender 1 become m_age:30 and m_gender:f, joined by a comma.
        assertEquals("m_age:30,m_gender:f", PrineRelSDKSettings.getMopubKeywords());
    }

    @Test
    public void unsetValuesAreNotSent() throws Exception {
        // Age 0 and gender 2, which is neither 0 nor 1, count as unset, and a null last location
        // leaves no position.
        PrineRel.getInstance().setAge(0);
        PrineRel.getInstance().setGender(2);
        startLocation(null);
        UserSettings settings = PrineRelSDKSettings.getSmaatoUserSettings();
        // UserSettings keeps its zero defaults and a null gender when nothing is set.
        assertEquals(0, settings.getLatitude(), 0);
        assertEquals(0, settings.getAge());
        assertNull(settings.getUserGender());
        assertNull(PrineRelSDKSettings.getFlurryAdTargeting().getGender());
        PublisherAdRequest.Builder publisher = PrineRelSDKSettings.getPublisherAdRequest(activity("ftp://example.com"));
        assertNull(publisher.getLocation());
        // 0 is the builder's default, distinct from GENDER_MALE 1 and GENDER_FEMALE 2.
        assertEquals(0, publisher.getGender());
        assertNull(publisher.getBirthday());
        // An ftp content URL is not passed on.
        assertNull(publisher.getContentUrl());
        // With nothing set, the keywords are an empty string, not null.
        assertEquals("", PrineRelSDKSettings.getMopubKeywords());

        // Location never started, and no activity.
        Field instance = PrineRelLocation.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // A null activity gives no content URL instead of failing.
        AdRequest.Builder builder = PrineRelSDKSettings.getAdRequestBuilder(null);
        assertNull(builder.getLocation());
        assertNull(builder.getContentUrl());
    }
}
