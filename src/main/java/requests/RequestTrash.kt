package requests

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds running requests so they can be disposed of together.
 */
class RequestTrash {
    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        // clear rather than dispose, so the trash can still take new requests afterwards.
        disposables.clear()
    }
}
