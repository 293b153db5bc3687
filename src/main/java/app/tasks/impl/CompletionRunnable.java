/*
 * Delivers a completed task, whatever its outcome, to the TaskListenerWrapper's listener. The null
 * check and the onTask call both run while holding the wrapper's lock.
 */
package app.tasks.impl;

final class CompletionRunnable implements Runnable {

    // Instance fields
    
    final Task task;

    final TaskListenerWrapper owner;

    CompletionRunnable(TaskListenerWrapper owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    // Implementors
    
    @Override
    public final void run() {
        synchronized (TaskListenerWrapper.getLock(owner)) {
            if (TaskListenerWrapper.getListener(owner) != null) {
                TaskListenerWrapper.getListener(owner)
                .onTask(task);
            }
        }
    }
}
