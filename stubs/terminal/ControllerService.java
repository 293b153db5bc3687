// Stand-in for the payment terminal's controller service (the POS vendor's payment-controller app,
// bound over AIDL as app.service.IPrintService), which is not on Maven Central. It stands at the
// device boundary: instead of the terminal's built-in printer it records every receipt bitmap it is
// sent as <time>-terminal.png under the folder named by the system property terminal.printouts
// (else getExternalFilesDir("printouts")), and answers printer status, POS information and app
// information from its own state (the printouts folder, android.os.Build, its package info and the
// terminal.tid/eid/etid and terminal.merchant.* system properties).
package terminal;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.model.ControllerASyncResponse;
import app.model.ControllerSyncRequest;
import app.model.ControllerSyncResponse;
import app.printing.PrintRequest;
import app.service.ControllerResponseListener;
import app.service.IPrintService;

public class ControllerService extends Service {

    private static final String TAG = "ControllerService";

    /**
     * Printer status codes of the terminal: ready, or an I/O error of the printer.
     */
    private static final int PRINTER_READY = 0;
    private static final int PRINTER_ERROR = 4;

    private final Handler main = new Handler(Looper.getMainLooper());

    private final Map<Long, ControllerResponseListener> listeners = new HashMap<>();

    private final IPrintService.Stub binder = new IPrintService.Stub() {

        @Override
        public void registerListener(long clientId, ControllerResponseListener listener) {
            synchronized (listeners) {
                listeners.put(clientId, listener);
            }
        }

        @Override
        public ControllerSyncResponse sendSync(long clientId, ControllerSyncRequest request) {
            try {
                return new ControllerSyncResponse(answer(new JSONObject(request.getRequest())));
            } catch (JSONException e) {
                Log.e(TAG, "bad request " + request.getRequest(), e);
                return new ControllerSyncResponse("");
            }
        }

        @Override
        public void print(long clientId, PrintRequest request) {
            String actionCode = "";
            try {
                actionCode = new JSONObject(request.getPrintProperties())
                        .getJSONObject("printPropertiesRequest").optString("actionCode");
            } catch (JSONException e) {
                Log.e(TAG, "bad print properties " + request.getPrintProperties(), e);
            }
            String error = record(request.getBitmap());
            JSONObject result = new JSONObject();
            try {
                result.put("resultCode", error == null ? "0" : String.valueOf(PRINTER_ERROR));
                result.put("resultMessage", error == null ? "Printed" : error);
                result.put("actionCode", actionCode);
                send(clientId, new JSONObject().put("controllerASyncResponse",
                        new JSONObject().put("printResponse", result)));
            } catch (JSONException e) {
                Log.e(TAG, "print result", e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * {"controllerRequest": {"<kind>Request": {}}} gets {"controllerResponse": {"<kind>Response": ...}};
     * a kind it does not know gets an empty controllerResponse.
     */
    private String answer(JSONObject request) throws JSONException {
        JSONObject controllerRequest = request.getJSONObject("controllerRequest");
        JSONObject controllerResponse = new JSONObject();
        if (controllerRequest.has("printerStatusRequest")) {
            controllerResponse.put("printerStatusResponse",
                    new JSONObject().put("printerStatus", printerStatus()));
        }
        if (controllerRequest.has("posInformationRequest")) {
            controllerResponse.put("posInformationResponse", new JSONObject()
                    .put("posSerialNumber", Build.SERIAL)
                    .put("posModelName", Build.MODEL)
                    .put("posOSName", "Android " + Build.VERSION.RELEASE));
        }
        if (controllerRequest.has("appInformationRequest")) {
            PackageInfo info;
            try {
                info = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = new PackageInfo();
            }
            controllerResponse.put("appInformationResponse", new JSONObject()
                    .put("etid", System.getProperty("terminal.etid", ""))
                    .put("eid", System.getProperty("terminal.eid", ""))
                    .put("tid", System.getProperty("terminal.tid", ""))
                    .put("merchantData", new JSONObject()
                            .put("name", System.getProperty("terminal.merchant.name", ""))
                            .put("address", System.getProperty("terminal.merchant.address", ""))
                            .put("city", System.getProperty("terminal.merchant.city", ""))
                            .put("postCode", System.getProperty("terminal.merchant.postCode", ""))
                            .put("country", System.getProperty("terminal.merchant.country", ""))
                            .put("phone", System.getProperty("terminal.merchant.phone", "")))
                    .put("versionName", info.versionName == null ? "" : info.versionName)
                    .put("versionCode", String.valueOf(info.versionCode)));
        }
        return new JSONObject().put("controllerResponse", controllerResponse).toString();
    }

    /**
     * The printer is ready while its printouts folder can be written.
     */
    private int printerStatus() {
        File dir = printouts();
        return dir.isDirectory() && dir.canWrite() ? PRINTER_READY : PRINTER_ERROR;
    }

    private File printouts() {
        String folder = System.getProperty("terminal.printouts");
        File dir = folder != null ? new File(folder) : getExternalFilesDir("printouts");
        if (dir == null) {
            dir = new File(getFilesDir(), "printouts");
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Saves the receipt as PNG; returns null when printed, else what went wrong.
     */
    private String record(Bitmap bitmap) {
        if (printerStatus() != PRINTER_READY) {
            return "Printer error";
        }
        if (bitmap == null) {
            return "No bitmap";
        }
        File file = new File(printouts(), System.currentTimeMillis() + "-terminal.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "Bitmap not encoded";
            }
        } catch (IOException e) {
            Log.e(TAG, "recording failed", e);
            return e.getMessage();
        }
        Log.i(TAG, "printed " + bitmap.getWidth() + "x" + bitmap.getHeight() + " to " + file);
        return null;
    }

    /**
     * Asynchronous responses reach the client's listener later, on the main thread.
     */
    private void send(long clientId, JSONObject response) {
        final ControllerResponseListener listener;
        synchronized (listeners) {
            listener = listeners.get(clientId);
        }
        if (listener == null) {
            return;
        }
        final ControllerASyncResponse message = new ControllerASyncResponse(response.toString());
        main.post(() -> {
            try {
                listener.onControllerResponse(message);
            } catch (RemoteException e) {
                Log.e(TAG, "listener gone", e);
            }
        });
    }
}
