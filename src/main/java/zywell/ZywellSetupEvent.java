package zywell;

/**
 * Posted (sticky) when the Zywell SDK service has been bound or lost.
 */
public class ZywellSetupEvent {

    private final boolean success;

    public ZywellSetupEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
