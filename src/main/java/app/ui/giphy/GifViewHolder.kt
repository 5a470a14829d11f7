/*
 * Shows one GIF result per row and reports taps along with its image view.
 */
package app.ui.giphy

import android.view.View
import android.widget.ImageView
import app.common.Identifiable
import app.images.ImageLoader
import uk.co.disciplemedia.adapter.BaseEndlessListViewHolder2
import uk.co.disciplemedia.disciple.core.repository.giphy.model.GifResult
import uk.co.disciplemedia.dmp.R
import app.views.onClick

class GifViewHolder(val root: View, onClick: (GifResult, View) -> Unit) : BaseEndlessListViewHolder2(root) {
    var gif: GifResult? = null

    private val image1 by lazy { root.findViewById<ImageView>(R.id.image1) }

    init {
        // Registered once; it reads gif at tap time, so it uses the latest bound result and
        // ignores taps before any bind.
        root.onClick { gif?.let { onClick(it, image1) } }
    }

    fun bindGif(element: GifResult, options: Void?) {
        super.bindCustomView(element, options)
        gif = element
        ImageLoader.loadImage(image1, element.image.orEmpty())
        // Naming the transition by adapter position keeps it distinct between rows.
        image1.transitionName = "zoomy_${absoluteAdapterPosition}"
    }

    override fun bindCustomView(value: Identifiable, options: Any?) {
        // The value must be a GifResult and options must be null, otherwise the casts throw.
        bindGif(value as GifResult, options as Void?)
    }
}
