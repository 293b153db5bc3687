package app.printing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import zywell.ZywellSetupEvent;

/**
 * Binds the Zywell printer SDK service and sends ESC/POS jobs through its binder. The binder
 * reports each call back through a TaskCallback. ZywellSetupEvent tells when the service is
 * bound or lost.
 */
public class PrintContext {

    /**
     * Builds the ESC/POS commands of a job when the SDK is ready to send them.
     */
    public interface Job {
        List<byte[]> build();
    }

    private IMyBinder binder;

    public PrintContext(Context context) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (IMyBinder) service;
                EventBus.getDefault().post(new ZywellSetupEvent(binder != null));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
                EventBus.getDefault().post(new ZywellSetupEvent(false));
            }
        };
        context.bindService(new Intent(context, PosprinterService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private static TaskCallback toTaskCallback(final PrintCallback callback) {
        return new TaskCallback() {
            @Override
            public void OnSucceed() {
                callback.onSuccess();
            }

            @Override
            public void OnFailed() {
                callback.onFailure();
            }
        };
    }

    public void print(PrintCallback callback, Job job) {
        if (binder == null) {
            callback.onFailure();
            return;
        }
        binder.WriteSendData(toTaskCallback(callback), job::build);
    }

    public void connect(String address, PrintCallback callback) {
        if (binder == null) {
            callback.onFailure();
            return;
        }
        binder.ConnectBtPort(address, toTaskCallback(callback));
    }

    public void disconnect(PrintCallback callback) {
        if (binder == null) {
            callback.onFailure();
            return;
        }
        binder.DisconnectCurrentPort(toTaskCallback(callback));
    }

    /**
     * Succeeds while the SDK holds an open port to the printer.
     */
    public void checkLink(PrintCallback callback) {
        if (binder == null) {
            callback.onFailure();
            return;
        }
        binder.CheckLinkedState(toTaskCallback(callback));
    }
}
