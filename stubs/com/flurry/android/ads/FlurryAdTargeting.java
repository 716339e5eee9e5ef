package com.flurry.android.ads;

/**
 * Stand-in for the Flurry SDK's ad targeting, which no registry here serves: it stores what
 * PrineRelSDKSettings sets so that a caller can read it back. It sends nothing.
 */
public class FlurryAdTargeting {

    private float latitude;
    private float longitude;
    private int age;
    private FlurryGender gender;

    public void setLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public FlurryGender getGender() {
        return gender;
    }

    public void setGender(FlurryGender gender) {
        this.gender = gender;
    }
}
