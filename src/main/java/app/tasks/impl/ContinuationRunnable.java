/*
 * Runs a task-returning continuation for ContinuationTask and chains the result. If the
 * continuation throws, the target source fails directly. A null return fails it with a
 * NullPointerException. Otherwise the owner is registered on the returned task, whose outcome then
 * settles the source. No cancellation check precedes the call, so the continuation runs even when
 * the antecedent was canceled.
 */
package app.tasks.impl;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

final class ContinuationRunnable implements Runnable {

    // Instance fields
    
    final Task task;
    
    final ContinuationTask owner;

    ContinuationRunnable(ContinuationTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        Task next;
        try {
            // next can be null. this is ok..
            next = (Task) ContinuationTask.getContinuation(owner).then(task);
        } catch (RuntimeExecutionException e) {
            // The unwrapping matches CallableTaskRunnable: an Exception cause becomes the failure,
            // and any other cause leaves the wrapper as the failure.
            if (e.getCause() instanceof Exception) {
                ContinuationTask
                    .getTaskSource(owner)
                    .setException((Exception) e.getCause());
            } else {
                ContinuationTask.getTaskSource(owner).setException(e);
            }
            return;
        } catch (Exception e) {
            ContinuationTask.getTaskSource(owner).setException(e);
            return;
        }
        // a null continuation result fails the target task
        if (next == null) {
            // owner.onFailure sets this exception on the same target source.
            owner
                .onFailure(
                    new NullPointerException("Continuation returned null")
                );
            return;
        }
        // forward the outcome of the returned task to the owner
        Executor executor = TaskExecutors.DEFAULT;
        // Listeners on the returned task run on TaskExecutors.DEFAULT, not on the executor the
        // owner was built with. Its success, failure or cancellation is copied into the source
        // through the owner's callbacks.
        next.addOnSuccessListener(executor, owner);
        next.addOnFailureListener(executor, owner);
        next.addOnCanceledListener(executor, owner);
    }
}
