// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app
// calls. It serves no ads: a loaded interstitial is only a flag, and show() clears it.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(val context: Context) {
    var adUnitId: String = ""
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        // Set at once; the real SDK sets it only once an ad has arrived.
        isLoaded = true
    }

    fun show() {
        isLoaded = false
    }
}
