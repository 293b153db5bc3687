/*
 * Calls a FailureListenerWrapper's listener with the failed task's exception. The null check and
 * the call both run while holding the wrapper's lock.
 */
package app.tasks.impl;

import util.Preconditions;

final class FailureRunnable implements Runnable {

    // Instance fields

    final Task task;

    final FailureListenerWrapper owner;

    FailureRunnable(FailureListenerWrapper owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    // Implementors
    
    @Override
    public final void run() {
        synchronized (FailureListenerWrapper.getLock(owner)) {
            if (FailureListenerWrapper.getListener(owner) != null) {
                // The task's exception goes through Preconditions.checkNotNull before onFailure is
                // called, so a failed task is required to carry one.
                FailureListenerWrapper.getListener(owner)
                .onFailure(Preconditions.checkNotNull(task.getException()));
            }
        }
    }
}
