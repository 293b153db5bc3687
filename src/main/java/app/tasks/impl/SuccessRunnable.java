/*
 * Passes a successful task's result, null included, to the wrapper's SuccessListener. The null
 * check and the call are both made while holding the wrapper's lock.
 */
package app.tasks.impl;

final class SuccessRunnable implements Runnable {

    // Instance fields

    final Task task;

    final SuccessListenerWrapper owner;

    SuccessRunnable(SuccessListenerWrapper owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    // Implementors
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        synchronized (SuccessListenerWrapper.getLock(owner)) {
            if (SuccessListenerWrapper.getListener(owner) != null) {
                SuccessListenerWrapper.getListener(owner).onSuccess(task.getResult());
            }
        }
    }
}
