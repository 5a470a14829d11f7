/*
 * Sets a view's click listener from a lambda that ignores the clicked view.
 */
package app.views

import android.view.View

fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}
