/*
 * Dagger module that gives the app graph its credential store, cache, error reporter, and the
 * app-wide Cicerone router and navigator holder.
 */
package modules

import com.github.terrakok.cicerone.Cicerone
import credentials.CredentialStore
import dagger.Module
import dagger.Provides
import errorlog.ErrorReporter
import ru.obterel.android.ObterelApplication
import ru.obterel.android.data.cache.AppCache

/**
 * Holds the application's single Cicerone and cache, so every injection gets the same ones.
 */
@Module
class AppModule(private val app: ObterelApplication) {

    private val cicerone = Cicerone.create()
    private val appCache = AppCache()

    @Provides
    fun credentialStore() = CredentialStore(app)

    @Provides
    fun appCache() = appCache

    @Provides
    fun errorReporter(credentialStore: CredentialStore) = ErrorReporter(credentialStore)

    @Provides
    fun router() = cicerone.router

    @Provides
    fun navigatorHolder() = cicerone.getNavigatorHolder()
}
