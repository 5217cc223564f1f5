package nl.dalsatra.android.ecoscan.core.ui.camera

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps an [Executor] and silently drops commands once [shutdown] has been called,
 * including commands that were queued but had not started yet.
 */
internal class ScopedExecutor(private val executor: Executor) : Executor {

    /**
     * Once set it is never cleared, so a shutdown executor stays closed.
     */
    private val shutdown = AtomicBoolean()

    override fun execute(command: Runnable) {
        if (shutdown.get()) return
        executor.execute {
            // Re-checked so commands queued before shutdown but started after it are dropped too.
            if (shutdown.get()) return@execute
            command.run()
        }
    }

    fun shutdown() {
        shutdown.set(true)
    }
}
