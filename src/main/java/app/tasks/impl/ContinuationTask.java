/*
 * Bridges an antecedent task to a target TaskCompletionSource through a continuation that returns
 * another task. onComplete schedules a ContinuationRunnable on the stored executor, and that
 * runnable calls the continuation. When the continuation returns a task, the runnable registers
 * this object on it. After that, onSuccess, onFailure and onCanceled copy the returned task's
 * result, exception or cancellation into the shared source.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

final class ContinuationTask<TResult, TContinuationResult>
implements SuccessListener<TContinuationResult>,
FailureListener,
CanceledListener,
CompletionListener {

    // Instance fields
    
    private final Executor executor;
    
    private final Continuation continuation;

    private final TaskCompletionSource taskSource;
    
    public ContinuationTask(Executor executor,
        Continuation continuation, TaskCompletionSource taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }
    
    // Implementors

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(TContinuationResult result) {
        // The result is passed to the source unchanged, even if it is null.
        taskSource.setResult(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onFailure(Exception exception) {
        taskSource.setException(exception);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCanceled() {
        taskSource.setCanceled();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onComplete(Task task) {
        // This only schedules work; the continuation itself runs on the executor supplied at
        // construction.
        executor.execute(new ContinuationRunnable(this, task));
    }
    
    // Getters

    static Continuation getContinuation(ContinuationTask continuationTask) {
        return continuationTask.continuation;
    }
    
    static TaskCompletionSource getTaskSource(ContinuationTask continuationTask) {
        return continuationTask.taskSource;
    }
}
