/*
 * Does the work CallableTaskListener schedules. It settles the listener's TaskCompletionSource as
 * canceled, as failed with the continuation's exception, or with the continuation's return value.
 */
package app.tasks.impl;

import com.google.android.gms.tasks.RuntimeExecutionException;

final class CallableTaskRunnable implements Runnable {

    // Instance fields
    
    final Task task;
    
    final CallableTaskListener owner;
    
    // Constructors
    
    CallableTaskRunnable(CallableTaskListener owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    // Implementors
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // check if canceled
        if (task.isCanceled()) {
            // A canceled antecedent cancels the target without ever invoking the continuation.
            CallableTaskListener.getTaskSource(owner).setCanceled();
            return;
        }
        
        Object result;
        try {
            result = CallableTaskListener.getContinuation(owner)
                .then(task);
        } catch (RuntimeExecutionException e) {
            // A RuntimeExecutionException is unwrapped so the target fails with the underlying
            // exception. If its cause is not an Exception, such as an Error, the wrapper itself is
            // used as the failure.
            if (e.getCause() instanceof Exception) {
                CallableTaskListener.getTaskSource(owner)
                    .setException((Exception) e.getCause());
            } else {
                CallableTaskListener.getTaskSource(owner).setException(e);
            }
            return;
        } catch (Exception e) {
            // Other exceptions become the failure unchanged; Errors are not caught and reach the
            // executor's thread.
            CallableTaskListener.getTaskSource(owner).setException(e);
            return;
        }
        // if null passed here. just pass it along
        CallableTaskListener.getTaskSource(owner).setResult(result);
    }
}
