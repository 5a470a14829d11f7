/*
 * An AppCompatImageView with no added behaviour, built from code or inflated from XML.
 */
package uk.co.disciplemedia.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class DImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
