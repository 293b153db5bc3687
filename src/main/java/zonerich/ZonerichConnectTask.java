package zonerich;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import payment.PaymentControllerClient;
import payment.ServiceListener;
import zonerichevents.PrinterConnectResultEvent;

/**
 * The terminal's printer is reached through its controller service. When the service already
 * answers a printer status request it is bound, and success is posted at once; otherwise the
 * client binds it again and success is posted when the service is ready.
 */
public class ZonerichConnectTask implements Runnable {

    /**
     * The status the client reports when no controller service answers.
     */
    private static final int NO_SERVICE = -1000;

    private final Context context;

    public ZonerichConnectTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PaymentControllerClient client = PaymentControllerClient.Companion.getInstance();
        if (client.getPrinterStatus().getPrinterStatus() != NO_SERVICE) {
            EventBus.getDefault().post(new PrinterConnectResultEvent(true));
            return;
        }
        client.connect(context, new ServiceListener() {
            @Override
            public void onServiceReady() {
                EventBus.getDefault().post(new PrinterConnectResultEvent(true));
            }
        });
    }
}
