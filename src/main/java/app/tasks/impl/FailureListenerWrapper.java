/*
 * Narrows completions down to failures for a FailureListener. onComplete returns early for
 * successful or canceled tasks and when no listener is set. Otherwise it schedules a
 * FailureRunnable on the stored executor, and that runnable reads the listener and lock back
 * through the static getters.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

final class FailureListenerWrapper
implements CompletionListener {

    // Instance fields

    private final Object lock = new Object();

    private final Executor executor;
    
    private FailureListener listener;

    public FailureListenerWrapper(Executor executor, FailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
    
    // Implementors
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onComplete(Task task) {
        // only tasks that neither succeeded nor were canceled count as failed
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        // This check under the lock only decides whether to schedule; FailureRunnable checks the
        // listener again under the same lock before calling it.
        synchronized (lock) {
            // no listener to notify
            if (listener == null) {
                return;
            }
        }
        executor.execute(new FailureRunnable(this, task));
    }
    
    // Getters

    static FailureListener getListener(FailureListenerWrapper wrapper) {
        return wrapper.listener;
    }
    
    static Object getLock(FailureListenerWrapper wrapper) {
        return wrapper.lock;
    }
}
