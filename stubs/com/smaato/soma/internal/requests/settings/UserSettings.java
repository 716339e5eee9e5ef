package com.smaato.soma.internal.requests.settings;

/**
 * Stand-in for the Smaato SDK's user settings, which no registry here serves: it stores what
 * PrineRelSDKSettings sets so that a caller can read it back. It sends nothing.
 */
public class UserSettings {

    public enum Gender { MALE, FEMALE }

    private double latitude;
    private double longitude;
    private int age;
    private Gender userGender;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Gender getUserGender() {
        return userGender;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }
}
