/*
 * Stands in for the device's part in starting the app: Android binds the services that the payment terminal
 * and the Zywell printer SDK provide; Robolectric binds none by itself. This registers their stand-ins
 * (stubs/terminal, stubs/net/posprinter) before the app's own Airtime.onCreate binds them.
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
        // Each with the intent the app binds it by (ServiceConnector, PrintContext).
        bind(terminal.ControllerService.class, new Intent(getString(R.string.bind_service_action)).setComponent(
                new ComponentName(getString(R.string.service_package), getString(R.string.bind_service_class))));
        bind(net.posprinter.service.PosprinterService.class, new Intent(this, net.posprinter.service.PosprinterService.class));
        super.onCreate();
    }

    private void bind(Class<? extends Service> type, Intent intent) {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
    }
}
