package app.tasks.impl;

import java.util.concurrent.Executor;

/**
 * Notifies only for canceled tasks; success and failure are ignored.
 */
final class CanceledListenerWrapper implements CompletionListener {

    // Instance fields

    private final Object lock = new Object();

    private final Executor executor;

    /**
     * Not final and guarded by lock; every read goes through that lock.
     */
    private CanceledListener listener;
    
    public CanceledListenerWrapper(Executor executor, CanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
    
    // Implementors
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onComplete(Task task) {
        if (!task.isCanceled()) {
            return;
        }
        // notify the canceled listener. we don't care about any exception state or anything
        synchronized (lock) {
            // no listener to notify
            if (listener == null) {
                return;
            }
        }
        // The callback runs later on the executor, where the listener is checked again.
        executor.execute(new CancelRunnable(this));
    }
    
    // Getters
    
    static CanceledListener getListener(CanceledListenerWrapper wrapper) {
        return wrapper.listener;
    }
    
    static Object getLock(CanceledListenerWrapper wrapper) {
        return wrapper.lock;
    }
}
