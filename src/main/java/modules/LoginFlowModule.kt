/*
 * Supplies the login flow's router and navigator holder, both taken from the one Cicerone this
 * module creates.
 */
package modules

import com.github.terrakok.cicerone.Cicerone
import dagger.Module
import dagger.Provides
import login.LoginFlowFragment

/**
 * The flow's own Cicerone, which moves the screens inside the flow's container.
 */
@Module
class LoginFlowModule(fragment: LoginFlowFragment) {

    private val cicerone = Cicerone.create()

    @Provides
    fun router() = cicerone.router

    @Provides
    fun navigatorHolder() = cicerone.getNavigatorHolder()
}
