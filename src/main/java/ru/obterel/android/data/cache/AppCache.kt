/*
 * Holds one session value that any code given this cache can set and read.
 */
package ru.obterel.android.data.cache

/**
 * Held in memory only, so the session data lasts as long as the process.
 */
class AppCache {

    var session: Any? = null
        private set

    fun setSessionData(data: Any?) {
        session = data
    }
}
