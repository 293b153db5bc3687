package tasks

import java.util.concurrent.Executor

/**
 * An executor that just runs the task immediately in-line.
 */
internal object DirectExecutor : Executor {
    /**
     * Runs on the caller's thread. With task listeners, that is the thread completing the task.
     */
    override fun execute(command: Runnable) {
        command.run()
    }
}
