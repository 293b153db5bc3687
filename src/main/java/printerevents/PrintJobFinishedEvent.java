package printerevents;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.SecondReceipt;

/**
 * Posted on the default EventBus when a print job ends. The status is 0 on success, otherwise
 * the failure code of the job; the receipt is the second copy to offer, or null.
 */
public class PrintJobFinishedEvent {

    public final int status;
    public final boolean success;
    public final SecondReceipt receipt;

    public PrintJobFinishedEvent(int source, int status) {
        this(source, status, null);
    }

    public PrintJobFinishedEvent(int source, int status, SecondReceipt receipt) {
        this.status = status;
        this.success = status == 0;
        this.receipt = receipt;
    }

    public String getDescription() {
        return success ? "Print job finished" : "Print job failed with status " + status;
    }

    public int getMessageResId() {
        return success ? R.string.print_job_finished : R.string.print_job_failed;
    }
}
