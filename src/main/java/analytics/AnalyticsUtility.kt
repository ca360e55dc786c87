/*
 * Reports each login as a "login" event carrying its channel and the screen it started from.
 */
package analytics

import io.appmetrica.analytics.AppMetrica
import javax.inject.Inject

/**
 * Reports to AppMetrica, which the application activates on start.
 */
open class AnalyticsUtility @Inject constructor() {

    open fun trackLogin(channel: LoginChannel, sourceScreen: String) {
        // Sends the constant's name, such as PHONE.
        AppMetrica.reportEvent("login", mapOf("channel" to channel.name, "source_screen" to sourceScreen))
    }
}
