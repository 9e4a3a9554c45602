package extensions

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs the action once on the main thread's next turn, however often it is posted meanwhile: the
 * flag is set while a run is pending.
 */
fun AtomicBoolean.post(action: () -> Unit) {
    if (compareAndSet(false, true)) {
        Handler(Looper.getMainLooper()).post {
            set(false)
            action()
        }
    }
}
