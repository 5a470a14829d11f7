/*
 * An open AppCompatTextView with no added behaviour, so that themed text views such as the counter
 * can extend it.
 */
package uk.co.disciplemedia.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class DTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
