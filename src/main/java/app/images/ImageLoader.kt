package app.images

import android.widget.ImageView
import com.bumptech.glide.Glide
import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi

enum class ImageScaleType { PLAIN }

/**
 * Loads images into views through Glide. What a view shows stays until the image arrives, and
 * stays when it can't be had.
 */
object ImageLoader {
    enum class Kind { POST }

    fun load(image: ImageFromApi?, view: ImageView, id: Long, size: Float, kind: Kind) {
        // The view's current drawable is the placeholder, so the old image stays while loading.
        // The size sets both width and height in pixels.
        Glide.with(view).load(image?.url).placeholder(view.drawable).override(size.toInt()).into(view)
    }

    fun loadImage(url: String, view: ImageView, scaleType: ImageScaleType, placeholder: Int) {
        val request = Glide.with(view).load(url)
        // A placeholder of 0 means none was given, and the view's current drawable is used
        // instead.
        val withPlaceholder = if (placeholder != 0) request.placeholder(placeholder) else request.placeholder(view.drawable)
        when (scaleType) {
            // dontTransform shows the image as loaded, with no scaling transformation.
            ImageScaleType.PLAIN -> withPlaceholder.dontTransform().into(view)
        }
    }

    fun loadImage(view: ImageView, url: String) {
        Glide.with(view).load(url).placeholder(view.drawable).into(view)
    }
}
