/*
 * Delivers a cancellation to the CanceledListenerWrapper's listener. The null check and the
 * onCanceled call both run while holding the wrapper's lock, so they never interleave with other
 * code synchronized on that lock.
 */
package app.tasks.impl;

final class CancelRunnable implements Runnable {

    // Instance fields

    final CanceledListenerWrapper owner;
    
    CancelRunnable(CanceledListenerWrapper owner) {
        this.owner = owner;
    }
    
    // Implementors
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        synchronized (CanceledListenerWrapper.getLock(owner)) {
            if (CanceledListenerWrapper.getListener(owner) != null) {
                CanceledListenerWrapper.getListener(owner)
                .onCanceled();
            }
        }
    }
}
