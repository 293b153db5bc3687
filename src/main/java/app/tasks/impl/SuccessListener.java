package app.tasks.impl;

/**
 * Told the result of a task that completed successfully.
 */
public interface SuccessListener<TResult> {

    void onSuccess(TResult result);
}
