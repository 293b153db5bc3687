package app.tasks.impl;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous operation, completed once through its TaskCompletionSource:
 * with a result, with an exception, or canceled. Listeners added before completion are kept
 * and told when it completes; listeners added later are told at once.
 */
public class Task<TResult> {

    // Instance fields

    private final Object lock = new Object();

    private final List<CompletionListener> listeners = new ArrayList<>();

    private boolean complete;

    private boolean canceled;

    private TResult result;

    private Exception exception;

    Task() {
    }

    // Getters

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * Completed with a result: neither failed nor canceled.
     */
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /**
     * A failure is thrown wrapped in RuntimeExecutionException.
     */
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    // Listeners

    public Task<TResult> addOnSuccessListener(Executor executor,
        SuccessListener<? super TResult> listener) {
        return addListener(new SuccessListenerWrapper(executor, listener));
    }

    public Task<TResult> addOnFailureListener(Executor executor, FailureListener listener) {
        return addListener(new FailureListenerWrapper(executor, listener));
    }

    public Task<TResult> addOnCanceledListener(Executor executor, CanceledListener listener) {
        return addListener(new CanceledListenerWrapper(executor, listener));
    }

    public Task<TResult> addOnCompleteListener(Executor executor, TaskListener<TResult> listener) {
        return addListener(new TaskListenerWrapper(executor, listener));
    }

    /**
     * The returned task completes with what the continuation returns once this task completes.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor,
        Continuation<TResult, TContinuationResult> continuation) {
        TaskCompletionSource<TContinuationResult> taskSource = new TaskCompletionSource<>();
        addListener(new CallableTaskListener(executor, continuation, taskSource));
        return taskSource.getTask();
    }

    /**
     * The returned task completes as the task that the continuation returns.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
        Continuation<TResult, Task<TContinuationResult>> continuation) {
        TaskCompletionSource<TContinuationResult> taskSource = new TaskCompletionSource<>();
        addListener(new ContinuationTask<TResult, TContinuationResult>(
            executor, continuation, taskSource));
        return taskSource.getTask();
    }

    private Task<TResult> addListener(CompletionListener listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    // Completion, through TaskCompletionSource

    void setResult(TResult result) {
        complete(result, null, false);
    }

    void setException(Exception exception) {
        complete(null, exception, false);
    }

    void setCanceled() {
        complete(null, null, true);
    }

    private void complete(TResult result, Exception exception, boolean canceled) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            complete = true;
        }
        // No listener is added once complete is set, so the list is read outside the lock.
        for (CompletionListener listener : listeners) {
            listener.onComplete(this);
        }
    }
}
