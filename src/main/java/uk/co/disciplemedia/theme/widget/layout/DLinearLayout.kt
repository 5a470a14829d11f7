/*
 * A LinearLayout with no added behaviour, usable from code or XML.
 */
package uk.co.disciplemedia.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class DLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
