/*
 * Global holder for the application; reading app before init throws.
 */
package startup

import ru.obterel.android.ObterelApplication

/**
 * Keeps the application, once its component is built, for code that has no Context of its own.
 */
object AppInitializer {

    lateinit var app: ObterelApplication
        private set

    fun init(app: ObterelApplication) {
        this.app = app
    }
}
