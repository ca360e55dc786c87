/*
 * Dagger graph for the login flow, built on the app graph and the enclosing graph, and injecting
 * LoginFlowFragment.
 */
package components

import dagger.Component
import di.ParentComponent
import login.LoginFlowFragment
import modules.LoginFlowModule

@Component(dependencies = [AppComponent::class, ParentComponent::class], modules = [LoginFlowModule::class])
interface LoginFlowComponent : ParentComponent {

    fun inject(fragment: LoginFlowFragment)
}
