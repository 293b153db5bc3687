/*
 * Runs a continuation that returns a plain value once an antecedent task completes. onComplete
 * submits a CallableTaskRunnable to the stored executor. That runnable reads the continuation and
 * target TaskCompletionSource back through the static getters, then settles the source with the
 * continuation's outcome.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

final class CallableTaskListener implements CompletionListener {

    // Instance fields
    
    private final Executor executor;

    private final Continuation continuation;

    private final TaskCompletionSource taskSource;
    
    // Constructors

    public CallableTaskListener(Executor executor, Continuation continuation, TaskCompletionSource taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }
    
    // Methods
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onComplete(Task task) {
        // Whether the continuation runs on this thread or another depends only on the executor
        // supplied at construction.
        executor.execute(new CallableTaskRunnable(this, task));
    }

    // Getters

    static Continuation getContinuation(CallableTaskListener listener) {
        return listener.continuation;
    }
    
    static TaskCompletionSource getTaskSource(CallableTaskListener listener) {
        return listener.taskSource;
    }
}
