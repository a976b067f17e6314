package analytics

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Main-looper handler and a background executor shared by the SDK.
 */
object HandlerHolder {
    val handler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()

    fun post(task: () -> Unit) {
        handler.post(task)
    }

    fun runAsync(task: () -> Unit) {
        executor.execute(task)
    }
}
