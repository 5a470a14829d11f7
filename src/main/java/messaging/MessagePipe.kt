package messaging

import android.util.Log

/**
 * Where failures that the user is not told of are reported.
 */
class MessagePipe {
    /**
     * Only logged as an error. Nothing reaches the screen.
     */
    fun report(throwable: Throwable) {
        Log.e("MessagePipe", throwable.message, throwable)
    }
}
