package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Ad Manager request, which no registry here serves: its Builder stores
 * the same values as the AdRequest stand-in's. It requests no ad.
 */
public class PublisherAdRequest {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public static class Builder extends AdRequest.Builder {
    }
}
