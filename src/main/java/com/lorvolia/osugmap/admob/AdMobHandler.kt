/*
 * Keeps one interstitial ad per activity, loaded at construction and reloaded after every show, so
 * showAd can be called freely.
 */
package com.lorvolia.osugmap.admob

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Loads an interstitial ad when made; showAd shows it once it is loaded and loads the next one.
 */
class AdMobHandler(activity: Activity) {
    private val interstitialAd = InterstitialAd(activity)

    init {
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun showAd() {
        // Before an ad has loaded, showAd does nothing and the call is not remembered.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            interstitialAd.loadAd(AdRequest.Builder().build())
        }
    }
}
