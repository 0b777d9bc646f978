// Stand-in for the Google Mobile Ads SDK's AdRequest, which no reachable registry serves. It holds
// the test device ids that its Builder was given and nothing else.
package com.google.android.gms.ads

class AdRequest private constructor(val testDevices: List<String>) {

    class Builder {
        private val testDevices = ArrayList<String>()

        fun addTestDevice(deviceId: String): Builder = apply { testDevices.add(deviceId) }

        fun build(): AdRequest = AdRequest(testDevices.toList())
    }
}
