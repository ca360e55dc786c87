package di

/**
 * The component of whatever holds a flow: the application's, or an outer flow's.
 */
interface ParentComponent
