/*
 * Stands in for the device's part in starting the app: Android binds the services that the payment terminal
 * and the Zywell printer SDK provide; Robolectric binds none by itself. This registers their stand-ins
 * (stubs/terminal, stubs/net/posprinter) before the app's own Airtime.onCreate binds them, pairs a ZQ printer,
 * and starts each run of the app with its process-wide state afresh, as a new process would.
 * robolectric.properties names it as the application for the start and the tests.
 */
package driver;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;

import static org.robolectric.Shadows.shadowOf;

public class DeviceApplication extends Airtime {

    @Override
    public void onCreate() {
        // A new process: the process-wide state of an earlier run of the app (the default bus and its
        // subscribers, the terminal client bound to an earlier service, screen flags) starts afresh.
        fresh(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        fresh(payment.PaymentControllerClient.class, "instance", null);
        fresh(gr.sysatix.airtime.services.mail.MailService.class, "instance", null);
        fresh(gr.sysatix.airtime.activities.CardsActivity.class, "currentProduct", null);
        fresh(gr.sysatix.airtime.activities.CardsActivity.class, "secondReceiptPrinted", false);
        fresh(gr.sysatix.airtime.activities.PrinterActivity.class, "printer", null);
        // The device has a paired ZQ receipt printer, as the printer test bench lists it.
        android.bluetooth.BluetoothDevice zq = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(zq).setName("ZQ");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(zq));
        // Each with the intent the app binds it by (ServiceConnector, PrintContext).
        bind(terminal.ControllerService.class, new Intent(getString(R.string.bind_service_action)).setComponent(
                new ComponentName(getString(R.string.service_package), getString(R.string.bind_service_class))));
        bind(net.posprinter.service.PosprinterService.class, new Intent(this, net.posprinter.service.PosprinterService.class));
        super.onCreate();
    }

    private static void fresh(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bind(Class<? extends Service> type, Intent intent) {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
    }
}
