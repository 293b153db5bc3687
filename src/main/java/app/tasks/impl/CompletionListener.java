package app.tasks.impl;

/**
 * Told by a Task when it completes, whatever the outcome; the listener wrappers implement it.
 */
interface CompletionListener {

    void onComplete(Task task);
}
