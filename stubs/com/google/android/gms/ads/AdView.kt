// Stand-in for the Google Mobile Ads SDK's AdView, which no reachable registry serves. It shows no
// ad and fetches nothing: it keeps the last request it was handed, so that a run can read it.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adRequest: AdRequest? = null
        private set

    /**
     * Stores only; the SDK fetches and shows an ad.
     */
    fun loadAd(adRequest: AdRequest) {
        this.adRequest = adRequest
    }
}
