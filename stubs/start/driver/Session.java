/*
 * Stands in for the Android device that hosts the app: starts the back-end stand-in, points the app's API
 * settings at it, launches activities the way Android would (following started activities, each with a parcelled
 * copy of its intent, running started services, finishing and resuming), and lets a caller act on the screen as
 * a user would (tap a view by id name or by its text, type, choose a menu item, press back, wait for the main
 * looper and the network).
 * Used by the start driver (AppDriver) and by the tests; runs inside Robolectric.
 */
package driver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.AirtimeBackend;
import gr.sysatix.airtime.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

public class Session {
    public final AirtimeBackend backend;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** How the user answers the app's runtime permission requests. */
    public boolean allowPermissions = true;
    private Object answered;

    public Session() throws IOException {
        backend = new AirtimeBackend();
        backend.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_api_url", backend.getApiUrl())
                .putString("pref_api_v2_url", backend.getApiV2Url()).commit();
    }

    /** Launches the app as its launcher icon does. */
    public Session start() {
        return open(new Intent(app, SplashActivity.class));
    }

    public Session open(Intent intent) {
        launch(intent);
        return settle();
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> old : stack) old.destroy();
                stack.clear();
            }
            stack.add(Robolectric.buildActivity(type, parcelled(intent)).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the intent made through a Parcel, as Android delivers every started intent to the new screen. */
    private static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Session.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Answers the top activity's latest runtime permission request, as the user would in the system dialog. */
    private boolean answerPermissions() {
        if (activity() == null) return false;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allowPermissions ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allowPermissions) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean followIntents() {
        boolean moved = answerPermissions();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            launch(next);
            moved = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(type, next).create().startCommand(0, 1);
                moved = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                boolean top = i == stack.size() - 1;
                if (top && i > 0) {
                    Activity child = controller.get();
                    try { // hands a result to the screen that started this one for it
                        shadowOf(stack.get(i - 1).get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                    }
                }
                if (!controller.get().isDestroyed()) {
                    if (top) controller.pause();
                    controller.stop().destroy();
                }
                stack.remove(i);
                if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                moved = true;
            }
        }
        return moved;
    }

    /** Runs the main looper, follows what the app started and waits for its network replies to arrive. */
    public Session settle() {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
            boolean busy = !looper.isIdle() || networkBusy();
            looper.idle();
            busy |= followIntents();
            if (busy) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 700) break;
            try { Thread.sleep(25); } catch (InterruptedException e) { break; }
        }
        return this;
    }

    /** Settles: the result a finishing screen set reaches the screen that started it for one, as on Android. */
    public Session returnResult() {
        return settle();
    }

    /**
     * The receipts the printer stand-ins recorded (the terminal's PNGs, the Zywell texts), oldest first, once there
     * are at least count of them or 30 s have passed: the printers work off the main thread.
     */
    public File[] printouts(int count) {
        File dir = app.getExternalFilesDir("printouts");
        java.io.FileFilter receipt = file -> file.getName().endsWith(".png") || file.getName().endsWith(".txt");
        long end = System.currentTimeMillis() + 30000;
        while (dir.listFiles(receipt).length < count && System.currentTimeMillis() < end) {
            settle();
        }
        settle();
        File[] files = dir.listFiles(receipt);
        java.util.Arrays.sort(files);
        return files;
    }

    /** A request of the app's HTTP client (OkHttp's threads) or the back-end stand-in is under way. */
    private static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ((thread.getName().startsWith("OkHttp") || thread.getName().equals("AirtimeBackend"))
                    && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Closes the app's screens and stops the back-end stand-in. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isDestroyed()) continue;
            if (i == stack.size() - 1) stack.get(i).pause().stop();
            stack.get(i).destroy();
        }
        stack.clear();
        backend.stop();
    }

    /** Lets time pass on the main looper (delayed dismissals, timeouts), then settles. */
    public Session pass(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return settle();
    }

    /** The windows on screen, bottom first: the top activity's, then its dialogs. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> decors = new ArrayList<>();
            for (ActivityController<? extends Activity> controller : stack) decors.add(controller.get().getWindow().getDecorView());
            for (View view : new ArrayList<>((List<View>) field.get(global))) {
                if (view.isShown() && (activity() == null || view == activity().getWindow().getDecorView()
                        || !decors.contains(view) && owner(view.getContext()) == activity())) views.add(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return views;
    }

    private static android.content.Context owner(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper)
            context = ((android.content.ContextWrapper) context).getBaseContext();
        return context;
    }

    public <T extends View> T find(String name) {
        List<View> windows = windows();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id != 0 ? windows.get(i).findViewById(id) : null;
            if (view == null || !view.isShown()) view = byText(windows.get(i), name);
            if (view != null) return (T) view;
        }
        throw new AssertionError("No view '" + name + "' on screen: " + texts());
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Session tap(String name) {
        View view = find(name);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView))
            view = (View) view.getParent();
        if (!view.performClick() && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
        }
        return settle();
    }

    public Session longTap(String name) {
        find(name).performLongClick();
        return settle();
    }

    public Session type(String name, String text) {
        View view = find(name);
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        edit.setText(text);
        return settle();
    }

    public Session menu(String name) {
        shadowOf(activity()).clickMenuItem(app.getResources().getIdentifier(name, "id", app.getPackageName()));
        return settle();
    }

    public Session back() {
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else activity().onBackPressed();
        return settle();
    }

    /** The texts a user sees, top window last, and the latest toast. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        for (View window : windows()) collect(window, out);
        if (ShadowToast.getTextOfLatestToast() != null) out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null)
                text = "(" + ((EditText) view).getHint() + ")";
            if (text.length() > 0) out.append(view instanceof EditText ? "[" + text + "]" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the screen (the activity, its dialogs on top, centred) at 480x800 into a PNG. */
    public void screenshot(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows()) {
            boolean full = activity() != null && window == activity().getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(full ? 480 : 440, View.MeasureSpec.EXACTLY),
                    full ? View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.save();
            if (!full) {
                canvas.drawColor(0x66000000);
                canvas.translate((480 - window.getMeasuredWidth()) / 2f, (800 - window.getMeasuredHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
