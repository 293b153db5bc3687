package app.printing;

/**
 * Outcome of a job sent through the PrintContext.
 */
public interface PrintCallback {
    void onSuccess();

    void onFailure();
}
