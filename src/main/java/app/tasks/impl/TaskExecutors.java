package app.tasks.impl;

import java.util.concurrent.Executor;

final class TaskExecutors {

    /**
     * Runs each command at once on the calling thread.
     */
    static final Executor DEFAULT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private TaskExecutors() {
    }
}
