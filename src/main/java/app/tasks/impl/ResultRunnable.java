package app.tasks.impl;

final class ResultRunnable implements Runnable {

    // Instance fields

    final Task task;

    final ResultListener owner;

    ResultRunnable(ResultListener owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    // Implementors
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // getResult is read inside the lock, just before the listener is called.
        synchronized (ResultListener.getLock(owner)) {
            if (ResultListener.getListener(owner) != null) {
                ResultListener.getListener(owner).onSuccess(task.getResult());
            }
        }
    }
}
