/*
 * A RelativeLayout with no added behaviour, usable from code or from XML.
 */
package uk.co.disciplemedia.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class DRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs)
