/*
 * Turns the user's age, gender and location, read from the PrineRel and PrineRelLocation
 * singletons, into targeting for several ad networks: Smaato user settings, Flurry targeting, two
 * Google request builders and a MoPub keyword string. Each getter reads the singletons afresh on
 * every call, so its result reflects the values at that moment, and calls may come in any order.
 * The two Google builders also pass through setContentUrl, which reads a URL from the extras of
 * the activity's launching intent. The Google getters return unbuilt builders, so callers can add
 * fields before calling build().
 */
package prinerel.sdk;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLocation;
import prinerel.sdk.base.PrineRelLog;

import android.app.Activity;

import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds per-network targeting from the values held by PrineRel and PrineRelLocation. Each builder
 * leaves a field unset rather than sending a default: location only when tracking has started and
 * a fix was found, age only when positive, and gender only for codes 0 (male) and 1 (female).
 */
public class PrineRelSDKSettings {

    /**
     * Static, so one value is shared by every caller in the process.
     */
    public static boolean CHARTBOOST_WILL_DISPLAY;

    public static UserSettings getSmaatoUserSettings() {
        UserSettings settings = new UserSettings();
        // isStarted() comes first so that getInstance().isFound() is reached only after tracking
        // has begun, thanks to short-circuit evaluation.
        if (PrineRelLocation.isStarted() && PrineRelLocation.getInstance().isFound()) {
            settings.setLatitude(PrineRelLocation.getInstance().location().getLatitude());
            settings.setLongitude(PrineRelLocation.getInstance().location().getLongitude());
        }
        if (PrineRel.getInstance().getAge() > 0) {
            settings.setAge(PrineRel.getInstance().getAge());
        }
        // Any other code, such as -1 or 2, matches no case, and gender stays unset.
        switch (PrineRel.getInstance().getGender()) {
            case 0:
                settings.setUserGender(UserSettings.Gender.MALE);
                break;
            case 1:
                settings.setUserGender(UserSettings.Gender.FEMALE);
                break;
        }
        return settings;
    }

    public static FlurryAdTargeting getFlurryAdTargeting() {
        FlurryAdTargeting adTargeting = new FlurryAdTargeting();
        if (PrineRelLocation.isStarted() && PrineRelLocation.getInstance().isFound()) {
            // Flurry takes floats, so each double coordinate is narrowed and keeps only about
            // seven significant digits.
            adTargeting.setLocation((float) PrineRelLocation.getInstance().location().getLatitude(), (float) PrineRelLocation.getInstance().location().getLongitude());
        }
        if (PrineRel.getInstance().getAge() > 0) {
            adTargeting.setAge(PrineRel.getInstance().getAge());
        }
        switch (PrineRel.getInstance().getGender()) {
            case 0:
                adTargeting.setGender(FlurryGender.MALE);
                break;
            case 1:
                adTargeting.setGender(FlurryGender.FEMALE);
                break;
        }
        return adTargeting;
    }

    public static PublisherAdRequest.Builder getPublisherAdRequest(Activity activity) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (PrineRelLocation.isStarted() && PrineRelLocation.getInstance().isFound()) {
            builder.setLocation(PrineRelLocation.getInstance().location());
        }
        // Same gender mapping as the other builders, using Google's publisher constants.
        switch (PrineRel.getInstance().getGender()) {
            case 0:
                builder.setGender(PublisherAdRequest.GENDER_MALE);
                break;
            case 1:
                builder.setGender(PublisherAdRequest.GENDER_FEMALE);
                break;
        }
        // Google takes a birthday rather than an age, so one is derived: if the calendar reads
        // year Y, age 30 gives February 1 of year Y minus 30.
        if (PrineRel.getInstance().getAge() > 0) {
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(Calendar.YEAR);
            int birthYear = yearNow - PrineRel.getInstance().getAge();
            // Calendar months are zero-based, so Calendar.FEBRUARY is 1 and the date falls in
            // February, not January.
            GregorianCalendar birthday = new GregorianCalendar(birthYear, Calendar.FEBRUARY, 1);
            builder.setBirthday(birthday.getTime());
        }
        // Only sets a content URL when the activity's intent carries a valid one, and otherwise
        // leaves the builder as it is.
        setContentUrl(activity, builder);
        return builder;
    }

    /**
     * Mirrors getPublisherAdRequest step for step for the plain AdRequest builder, including the
     * derived February 1 birthday.
     */
    public static AdRequest.Builder getAdRequestBuilder(Activity activity) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (PrineRelLocation.isStarted() && PrineRelLocation.getInstance().isFound()) {
            builder.setLocation(PrineRelLocation.getInstance().location());
        }
        switch (PrineRel.getInstance().getGender()) {
            case 0:
                builder.setGender(PublisherAdRequest.GENDER_MALE);
                break;
            case 1:
                builder.setGender(PublisherAdRequest.GENDER_FEMALE);
                break;
        }
        if (PrineRel.getInstance().getAge() > 0) {
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(Calendar.YEAR);
            int birthYear = yearNow - PrineRel.getInstance().getAge();
            GregorianCalendar birthday = new GregorianCalendar(birthYear, Calendar.FEBRUARY, 1);
            builder.setBirthday(birthday.getTime());
        }
        setContentUrl(activity, builder);
        return builder;
    }

    /**
     * Builds a comma-separated key:value string: age 25 with gender 1 gives "m_age:25,m_gender:f",
     * age 0 with gender 0 gives "m_gender:m", and neither gives "".
     */
    public static String getMopubKeywords() {
        String keywords = "";
        if (PrineRel.getInstance().getAge() > 0) {
            keywords += "m_age:" + (PrineRel.getInstance().getAge());
        }
        switch (PrineRel.getInstance().getGender()) {
            case 0:
                // A comma is added only when the age entry was written first.
                keywords += (keywords.isEmpty() ? "" : ",") + "m_gender:m";
                break;
            case 1:
                keywords += (keywords.isEmpty() ? "" : ",") + "m_gender:f";
                break;
        }
        return keywords;
    }

    /**
     * Takes Object so both builder types share one path, and any other type is left untouched. A
     * null activity, a missing PRINEREL_CONTENT_URL extra, or a value not starting with "http" or
     * "site" sets nothing.
     */
    private static void setContentUrl(Activity activity, Object obj) {
        if (activity != null) {
            String stringExtra = activity.getIntent().getStringExtra("PRINEREL_CONTENT_URL");
            if (stringExtra != null) {
                if (stringExtra.startsWith("http") || stringExtra.startsWith("site")) {
                    PrineRelLog.log("PRINEREL_CONTENT_URL " + stringExtra);
                    // Other builder types match neither branch, so the URL is only logged.
                    if (obj instanceof PublisherAdRequest.Builder) {
                        ((PublisherAdRequest.Builder) obj).setContentUrl(stringExtra);
                    } else if (obj instanceof AdRequest.Builder) {
                        ((AdRequest.Builder) obj).setContentUrl(stringExtra);
                    }
                } else {
                    PrineRelLog.log("Content URL must be start with 'http' or 'site' (https://support.google.com/admob/answer/6270563)");
                }
            }
        }
    }
}
