/*
 * Looks up a colour resource by its name in the app's own package and resolves it to a colour int.
 */
package uk.co.disciplemedia.theme

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * The app's colours by resource name.
 */
class ThemeColors(private val context: Context) {
    fun color(name: String): Int =
            ContextCompat.getColor(context, context.resources.getIdentifier(name, "color", context.packageName))
}

val Context.themeColors: ThemeColors
    get() = ThemeColors(this)
