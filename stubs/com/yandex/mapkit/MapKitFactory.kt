// Stand-in for Yandex MapKit's MapKitFactory, which no registry here serves: it keeps the API key
// that the app sets and does nothing else.
package com.yandex.mapkit

/**
 * Unlike MapKit's real factory, this stub has no initialize or getInstance, and nothing reads the
 * stored key.
 */
object MapKitFactory {

    private var apiKey: String? = null

    fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }
}
