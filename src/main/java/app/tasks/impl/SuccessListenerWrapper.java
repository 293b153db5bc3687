/*
 * Schedules a SuccessRunnable on the stored executor for each successful completion when a
 * listener is set. The runnable reads the listener and lock back through the static getters and
 * calls onSuccess with the task's result.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

/**
 * Notifies only for successful tasks; failure and cancellation are ignored.
 */
final class SuccessListenerWrapper implements CompletionListener {

    // Instance fields

    private final Object lock = new Object();

    private final Executor executor;

    private SuccessListener listener;

    public SuccessListenerWrapper(Executor executor, SuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    // Implementors

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        // The null check here only avoids scheduling work; SuccessRunnable repeats it under the
        // same lock before calling the listener.
        synchronized (lock) {
            // no listener to notify
            if (listener == null) {
                return;
            }
        }
        executor.execute(new SuccessRunnable(this, task));
    }

    // Getters

    static SuccessListener getListener(SuccessListenerWrapper wrapper) {
        return wrapper.listener;
    }

    static Object getLock(SuccessListenerWrapper wrapper) {
        return wrapper.lock;
    }
}
