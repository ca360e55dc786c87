/*
 * Lets a fragment expose its Dagger component to the flows nested inside it.
 */
package di

interface ComponentOwner<T> {
    val component: T
}
