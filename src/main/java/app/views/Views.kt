package app.views

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The activity that the view's context wraps, or null when there is none.
 */
fun findActivity(view: View): Activity? {
    var context = view.context
    // A view's context may wrap the activity in one or more ContextWrapper layers, so the chain is
    // walked down to its base.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}
