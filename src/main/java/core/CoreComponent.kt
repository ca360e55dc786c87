/*
 * Root Dagger graph that holds the Application given to its factory and exposes it to dependent
 * graphs.
 */
package core

import android.app.Application
import dagger.BindsInstance
import dagger.Component

@Component
interface CoreComponent {

    fun application(): Application

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): CoreComponent
    }
}
