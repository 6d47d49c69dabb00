/*
 * Stand-in for Google's mobile ads library (com.google.android.gms.ads); the ad service is not rebuilt.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
