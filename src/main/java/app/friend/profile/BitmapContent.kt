package app.friend.profile

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * A bitmap's bytes for an upload, as PNG.
 */
class BitmapContent(private val bitmap: Bitmap) {
    fun bytes(): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }
}
