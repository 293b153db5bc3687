package app.tasks.impl;

/**
 * Work run after a task completes, turning that task into a result (or a new task).
 */
public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}
