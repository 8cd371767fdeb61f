package app.resource

import java.util.concurrent.atomic.AtomicBoolean

abstract class ScopedResource {

    protected abstract fun onAcquire()
    protected abstract fun onRelease()

    inner class CloseOnce {

        private val closed = AtomicBoolean(false)

        init {
            onAcquire()
        }

        fun close() {
            // compareAndSet lets only the first close call run onRelease, even when close is
            // called again or from several threads.
            if (closed.compareAndSet(false, true)) {
                onRelease()
            }
        }
    }

    // Releases the handle only when the block fails; otherwise the block is responsible for closing it
    fun use(block: (CloseOnce) -> Unit) {
        // Constructing CloseOnce runs onAcquire, so every use call acquires exactly once.
        val closeOnce = CloseOnce()
        try {
            block(closeOnce)
        } catch (throwable: Throwable) {
            closeOnce.close()
            throw throwable
        }
    }
}
