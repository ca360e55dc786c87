/*
 * Holds a compile-time debug flag, fixed here to true.
 */
package app

object BuildConfig {
    const val DEBUG = true
}
