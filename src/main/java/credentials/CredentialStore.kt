/*
 * Keeps the app's per-install values in the private "credentials" preferences: the push token, the
 * access token, a generated client id and a debug-auth switch. The interceptors and the push
 * worker read it on every request or run, so a change here applies to the next call.
 */
package credentials

import android.content.Context
import java.util.UUID

/**
 * Kept in SharedPreferences, so each value outlives the process.
 */
class CredentialStore(context: Context) {

    private val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background, but reads in this process see the new value at once.
     */
    fun savePushToken(token: String) = prefs.edit().putString(PUSH_TOKEN, token).apply()

    fun getPushToken(): String? = prefs.getString(PUSH_TOKEN, null)

    /**
     * The user's access token, once a login has stored one.
     */
    fun getToken(): String? = prefs.getString(TOKEN, null)

    /**
     * Made on the first call and kept for the life of the install.
     */
    fun getClientId(): String =
        prefs.getString(CLIENT_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(CLIENT_ID, it).apply() }

    fun isDebugAuthEnabled(): Boolean = prefs.getBoolean(DEBUG_AUTH, false)

    fun setDebugAuthEnabled(enabled: Boolean) = prefs.edit().putBoolean(DEBUG_AUTH, enabled).apply()

    companion object {
        private const val PUSH_TOKEN = "push_token"
        // Public; tests write a token straight into the preferences under this key.
        const val TOKEN = "token"
        private const val CLIENT_ID = "client_id"
        private const val DEBUG_AUTH = "debug_auth"
    }
}
