package app.tasks.impl;

/**
 * Told the task once it completes, whatever the outcome.
 */
public interface TaskListener<TResult> {

    void onTask(Task<TResult> task);
}
