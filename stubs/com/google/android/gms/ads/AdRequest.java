package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

/**
 * Stand-in for the Google Mobile Ads request, which no registry here serves: its Builder stores
 * what PrineRelSDKSettings sets so that a caller can read it back. It requests no ad.
 */
public class AdRequest {

    public static class Builder {

        private Location location;
        private int gender;
        private Date birthday;
        private String contentUrl;

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public Date getBirthday() {
            return birthday;
        }

        public void setBirthday(Date birthday) {
            this.birthday = birthday;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
    }
}
