package app.tasks.impl;

import java.util.concurrent.Executor;

/**
 * Notifies only for successful tasks; failure and cancellation are ignored.
 */
final class ResultListener implements CompletionListener {

    // Instance fields

    private final Object lock = new Object();

    private final Executor executor;

    private SuccessListener listener;

    public ResultListener(Executor executor, SuccessListener listener) {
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
        synchronized (lock) {
            // no listener to notify
            if (listener == null) {
                return;
            }
        }
        executor.execute(new ResultRunnable(this, task));
    }

    // Getters

    static SuccessListener getListener(ResultListener wrapper) {
        return wrapper.listener;
    }

    static Object getLock(ResultListener wrapper) {
        return wrapper.lock;
    }
}
