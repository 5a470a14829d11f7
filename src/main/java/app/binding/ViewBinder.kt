package app.binding

import androidx.lifecycle.LifecycleOwner

/**
 * A view that shows one view model at a time.
 */
interface ViewBinder<T> {
    var vm: T?
    fun bind(owner: LifecycleOwner, vm: T)
    /**
     * Stops observing the current view model and forgets it.
     */
    fun unsubscribe()
}
