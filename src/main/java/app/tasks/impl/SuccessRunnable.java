package app.tasks.impl;

final class SuccessRunnable implements Runnable {

    // Instance fields
    
    final Task task;

    final SuccessListenerWrapper owner;

    SuccessRunnable(SuccessListenerWrapper owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
    
    // Implementors
    
    @Override
    public final void run() {
        // The listener is checked and called while holding the wrapper's lock, so the callback
        // runs inside that lock.
        synchronized (SuccessListenerWrapper.getLock(owner)) {
            if (SuccessListenerWrapper.getListener(owner) != null) {
                SuccessListenerWrapper.getListener(owner)
                .onTask(task);
            }
        }
    }
}
