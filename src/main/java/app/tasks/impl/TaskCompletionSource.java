package app.tasks.impl;

/**
 * Creates a Task and completes it once: with a result, an exception, or as canceled.
 */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }

    public void setCanceled() {
        task.setCanceled();
    }
}
