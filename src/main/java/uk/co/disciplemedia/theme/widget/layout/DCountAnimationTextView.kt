/*
 * Shows an integer that animates from a start value to an end value, writing each animated value
 * into the view's text. Set the duration with the chainable setter before calling countAnimation.
 */
package uk.co.disciplemedia.theme.widget.layout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import uk.co.disciplemedia.theme.widget.text.DTextView

/**
 * A number that counts from one value to another over the animation's duration.
 */
class DCountAnimationTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : DTextView(context, attrs) {
    /**
     * This stays 0 until setAnimationDuration is called, and a zero-length animator reaches end at
     * once.
     */
    private var duration = 0L

    /**
     * Returns this, so the call can be chained straight into countAnimation.
     */
    fun setAnimationDuration(duration: Long): DCountAnimationTextView {
        this.duration = duration
        return this
    }

    fun countAnimation(start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end)
        animator.duration = duration
        animator.addUpdateListener { text = it.animatedValue.toString() }
        animator.start()
    }
}
