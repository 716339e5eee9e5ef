package com.flurry.android.ads;

/**
 * Stand-in for the Flurry SDK's gender, which no registry here serves.
 */
public enum FlurryGender { MALE, FEMALE }
