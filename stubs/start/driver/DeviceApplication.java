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

import static org.robolectric.Shadows.shadowOf;

public class DeviceApplication extends Airtime {

    @Override
    public void onCreate() {
        bind(terminal.ControllerService.class);
        bind(net.posprinter.service.PosprinterService.class);
        super.onCreate();
    }

    private void bind(Class<? extends Service> type) {
        Intent intent = new Intent().setComponent(new ComponentName(this, type));
        shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
    }
}
