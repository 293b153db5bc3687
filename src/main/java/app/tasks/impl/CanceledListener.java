package app.tasks.impl;

/**
 * Told that a task was canceled.
 */
public interface CanceledListener {

    void onCanceled();
}
