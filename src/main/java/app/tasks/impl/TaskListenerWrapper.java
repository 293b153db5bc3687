/*
 * Forwards every completion, whatever its outcome, to a TaskListener. onComplete skips only when
 * no listener is set; otherwise it schedules a CompletionRunnable on the stored executor, which
 * calls onTask under the shared lock.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

final class TaskListenerWrapper implements CompletionListener {

    // Instance fields

    private final Object lock = new Object();

    private final Executor executor;
    
    private TaskListener listener;

    public TaskListenerWrapper(Executor executor, TaskListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
    
    // Implementors
    
    @Override
    public final void onComplete(Task task) {
        synchronized (lock) {
            // no listener to notify
            if (listener == null) {
                return;
            }
        }
        // Unlike the success, failure and cancel wrappers, no outcome test comes before
        // scheduling.
        executor.execute(new CompletionRunnable(this, task));
    }
    
    // Getters

    static TaskListener getListener(TaskListenerWrapper wrapper) {
        return wrapper.listener;
    }
    
    static Object getLock(TaskListenerWrapper wrapper) {
        return wrapper.lock;
    }
}
