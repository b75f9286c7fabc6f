package com.syrovio.guanggao;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host for the app under Robolectric: starts the stand-in server and poster machine,
 * grants permissions, gives a GPS fix, follows the activities the app starts, answers pickers with files,
 * types and taps by view id, and reports the screen.
 */
public class Host {
    public static final String MACHINE = "P1000001";
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Intent pendingPick;
    private Activity pickFrom;

    /** A new run: utilcode's SPUtils keeps the last run's preferences in a static field. */
    public Host() {
        com.blankj.utilcode.util.SPUtils.getInstance().clear();
    }

    private static final java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();

    /** Starts the stand-ins once, keeping what they print (the server's log) to read the SMS codes. */
    public static synchronized void startServices() throws Exception {
        if (System.out instanceof Tee) return;
        System.setOut(new Tee(System.out));
        File data = Files.createTempDirectory("guanggao-host").toFile();
        int port = Integer.parseInt(System.getProperty("guanggao.server").replaceAll(".*:", ""));
        server.StubServer.start(port, new File(data, "server"));
        machine.PosterMachine.start(MACHINE, new File(data, "machine"));
    }

    private static class Tee extends java.io.PrintStream {
        Tee(java.io.OutputStream out) {
            super(out, true);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            super.write(b, off, len);
            synchronized (log) {
                log.write(b, off, len);
            }
        }
    }

    /** The last SMS code the server logged for the phone. */
    public static String smsCode(String phone) {
        java.util.regex.Matcher m;
        synchronized (log) {
            m = java.util.regex.Pattern.compile("SMS " + phone + " (\\d+)").matcher(log.toString());
        }
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what the app asks for, switches GPS on with a fix, and starts the launcher activity. */
    public Activity launch(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        LocationManager lm = (LocationManager) app().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (lat != 0 || lng != 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(main);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and follows started and finished activities until the condition holds. */
    public boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void settle(long millis) {
        waitFor(() -> false, millis);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) open(next);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            pendingPick = intent;
            pickFrom = top();
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                    stack.get(i).newIntent(intent).restart().resume();
                    return;
                }
            }
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (Exception e) {
            throw new RuntimeException("cannot open " + intent, e);
        }
    }

    /** Answers the system picker that the app opened with the given file. */
    public void pick(File file) {
        Intent answer = new Intent().setData(Uri.fromFile(file));
        shadowOf(pickFrom).receiveResult(pendingPick, Activity.RESULT_OK, answer);
        pendingPick = null;
    }

    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null) return v;
        }
        View v = top().findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + idName + " on " + top());
        return v;
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public void tap(String idName) {
        view(idName).performClick();
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        String s = ShadowToast.getTextOfLatestToast();
        if ((s == null || s.isEmpty()) && t.getView() != null) s = texts(t.getView());
        return s == null ? "" : s.trim();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible texts under a view, separated by " | ". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    public String screen() {
        StringBuilder sb = new StringBuilder("screen: ").append(top() == null ? "-" : top().getClass().getSimpleName());
        if (top() != null) sb.append("\ntexts: ").append(texts(top().getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) sb.append("\ndialog: ").append(texts(d.getWindow().getDecorView()));
        sb.append("\ntoast: ").append(toast());
        return sb.toString();
    }

    /** Saves the top window (the showing dialog over it if any) as a PNG. */
    public void shot(File png) throws Exception {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
