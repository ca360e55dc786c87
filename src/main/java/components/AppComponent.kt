/*
 * Dagger graph of the application: it takes the Application from CoreComponent, adds the app and
 * network modules, and injects the application and every BaseActivity.
 */
package components

import core.CoreComponent
import dagger.Component
import di.ParentComponent
import modules.AppModule
import network.NetworkModule
import ru.obterel.android.ObterelApplication
import ru.obterel.android.view.base.BaseActivity

@Component(dependencies = [CoreComponent::class], modules = [AppModule::class, NetworkModule::class])
interface AppComponent : ParentComponent {

    fun inject(application: ObterelApplication)

    fun inject(activity: BaseActivity)

    @Component.Factory
    interface Factory {
        fun create(coreComponent: CoreComponent, appModule: AppModule): AppComponent
    }
}
