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
public class Host extends org.junit.rules.ExternalResource {
    public static final String MACHINE = "P1000001";
    /** The stand-in server's address, as the run sets it; a test that points the app elsewhere has it set back after. */
    public static final String SERVER = System.getProperty("guanggao.server");
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The poster machine stand-in (uuid MACHINE). */
    public static machine.PosterMachine poster;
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
        poster = machine.PosterMachine.start(MACHINE, new File(data, "machine"));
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

    /** Whether a stand-in has printed this text. */
    public static boolean printed(String text) {
        synchronized (log) {
            return log.toString().contains(text);
        }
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

    /** As a test's rule: the stand-ins run before the test; after it the server setting is set back and its screens are closed. */
    @Override
    protected void before() throws Exception {
        startServices();
    }

    @Override
    protected void after() {
        System.setProperty("guanggao.server", SERVER);
        close();
    }

    /**
     * Ends the run: lets the answers already on their way reach the screens that asked, then destroys the screens
     * left open, top first, so their fragments stop polling and leave the event bus.
     */
    public void close() {
        settle(300);
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                c.destroy();
            }
        }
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
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalStateException("no view " + idName + " on " + top());
    }

    /** The windows showing, in the order views are looked up: dialogs, popups, then the top screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        roots.addAll(popups());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    /** A disabled view takes no tap, as on a device. */
    public void tap(String idName) {
        View v = view(idName);
        if (v.isEnabled()) v.performClick();
    }

    /** The popup windows that are showing, the newest first. */
    public static List<View> popups() {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        List<View> l = new ArrayList<>();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v.getClass().getSimpleName().equals("PopupDecorView")) l.add(0, v);
        }
        return l;
    }

    /** Clicks the button with this label on the showing dialog (else on the top screen). */
    public void press(String label) {
        View v = find(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), label);
        if (v == null) throw new IllegalStateException("no button " + label);
        v.performClick();
    }

    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps the row at this position of the list with that id. */
    public void row(String listId, int position) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view(listId);
        android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForLayoutPosition(position);
        if (row == null) throw new IllegalStateException("no row " + position + " in " + listId);
        row.itemView.performClick();
    }

    /** Points the camera stand-in at a new picture: a QR code of the text, or no code when it is empty. */
    public static File camera(String text) throws Exception {
        int size = 240;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        com.google.zxing.common.BitMatrix m = text.isEmpty() ? null
                : new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
        File f = File.createTempFile("camera", ".png");
        javax.imageio.ImageIO.write(img, "png", f);
        System.setProperty("guanggao.camera", f.getPath());
        return f;
    }

    /** Taps the row at this adapter position of the list with that id as a finger does: down and up on its centre. */
    public void touchRow(String listId, int position) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) onScreen(listId);
        list.scrollToPosition(position);
        settle(50);
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) throw new IllegalStateException("no row " + position + " in " + listId);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(100);
    }

    /** The view with that id that is on screen now (of several, e.g. on the pages of a ViewPager). */
    public View onScreen(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(roots());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        throw new IllegalStateException("no view " + idName + " on screen of " + top());
    }

    private final java.util.Map<android.webkit.WebView, String> pageData = new java.util.HashMap<>();
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The page in the WebView with that id navigates to url (its js:// calls carry its data): the app's WebViewClient decides. */
    public boolean navigate(String webId, String url) {
        android.webkit.WebView web = (android.webkit.WebView) view(webId);
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("json") != null) pageData.put(web, uri.getQueryParameter("json"));
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
    }

    /** The page in that WebView has (re)loaded, reading its conf.json again: the app's WebChromeClient sees progress 100. */
    public void loaded(String webId) {
        android.webkit.WebView web = (android.webkit.WebView) view(webId);
        pageData.remove(web);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    /** Answers the script the app last ran in that WebView as the template page does: saveData() gives its data as JSON, others nothing. */
    public boolean script(String webId) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) view(webId);
        android.webkit.ValueCallback<String> cb = shadowOf(web).getLastEvaluatedJavascriptCallback();
        if (cb == null || !answered.add(cb)) return false;
        String answer = "null", data = pageData.get(web);
        if (shadowOf(web).getLastEvaluatedJavascript().contains("saveData()")) {
            if (data == null) {
                File page = new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
                data = new String(Files.readAllBytes(new File(page.getParentFile(), "conf.json").toPath()), "UTF-8");
            }
            answer = org.json.JSONObject.quote(data.substring(data.indexOf('{'), data.lastIndexOf('}') + 1));
        }
        cb.onReceiveValue(answer);
        return true;
    }

    /** A GET straight to the stand-in server (test set-up), giving its answer. */
    public static String api(String pathAndQuery) throws Exception {
        java.net.URLConnection c = new java.net.URL(System.getProperty("guanggao.server") + pathAndQuery).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A notification of the push service is opened: the service tells the app's push receiver, with the notification's extra parameters. */
    public void push(String code, String url, String title) throws Exception {
        String extraMap = new org.json.JSONObject().put("code", code).put("url", url).put("title", title).toString();
        app().sendBroadcast(new Intent(com.alibaba.sdk.android.push.MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app().getPackageName())
                .putExtra("title", title).putExtra("summary", "").putExtra("extraMap", extraMap));
    }

    /** The host starts a screen of the app that nothing in the app opens, with extras "name=text", "name=int:N" or "name=ext:PATH" (a path in the phone's storage). */
    public void start(String activity, String... extras) throws Exception {
        Intent i = new Intent(app(), Class.forName("com.syrovio.guanggao.activity." + activity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String e : extras) {
            String k = e.substring(0, e.indexOf('=')), v = e.substring(e.indexOf('=') + 1);
            if (v.startsWith("int:")) i.putExtra(k, Integer.parseInt(v.substring(4)));
            else if (v.startsWith("ext:")) i.putExtra(k, new File(android.os.Environment.getExternalStorageDirectory(), v.substring(4)).getPath());
            else i.putExtra(k, v);
        }
        app().startActivity(i);
        step();
    }

    /** Copies a file or folder of this machine into the phone's storage at path (as adb push does). */
    public static void store(File from, String path) throws Exception {
        File to = new File(android.os.Environment.getExternalStorageDirectory(), path);
        if (from.isDirectory()) {
            for (File f : from.listFiles()) store(f, path + "/" + f.getName());
            return;
        }
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** A bare screen of the host's, for fragments that no screen of the app hosts. */
    public static class FragmentScreen extends android.support.v7.app.AppCompatActivity {
    }

    /** Shows a fragment of the app (by class name in its fragment package) on a FragmentScreen. */
    public android.support.v4.app.Fragment fragment(String name) throws Exception {
        android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) Class.forName("com.syrovio.guanggao.fragment." + name).newInstance();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<FragmentScreen> c = Robolectric.buildActivity(FragmentScreen.class).setup();
        stack.add(c);
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        step();
        return f;
    }

    /** A finger swipes row N of the list to the right, off the screen. */
    public void swipe(String listId, int position) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) onScreen(listId);
        View row = list.getLayoutManager().findViewByPosition(position);
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() / 10f, dx = row.getWidth() * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        touch(list, android.view.MotionEvent.ACTION_DOWN, x, y, t);
        slide(list, x, y, x + dx, y, t);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    /** Taps the text LABEL on a dialog, popup or the top screen: the click goes to the nearest clickable view holding it. */
    public void tapText(String label) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        roots.addAll(popups());
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View v = find(root, label);
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new IllegalStateException("no text " + label);
    }

    private void touch(View v, int action, float x, float y, long down) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The finger, down at (x, y) since `down`, moves to (toX, toY) over ten frames and lets go. */
    private void slide(View v, float x, float y, float toX, float toY, long down) {
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            touch(v, android.view.MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, down);
        }
        touch(v, android.view.MotionEvent.ACTION_UP, toX, toY, down);
    }

    /** A finger long-presses row FROM of the list, drags it over row TO and lets go. */
    public void drag(String listId, int from, int to) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) onScreen(listId);
        View a = list.getLayoutManager().findViewByPosition(from), b = list.getLayoutManager().findViewByPosition(to);
        float x = a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f, end = b.getTop() + b.getHeight() / 2f + (to > from ? 1 : -1) * a.getHeight() / 4f;
        long t = android.os.SystemClock.uptimeMillis();
        touch(list, android.view.MotionEvent.ACTION_DOWN, x, y, t);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        slide(list, x, y, x, end, t);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** A finger taps row N of the SwipeRecyclerView on its content, away from the row's own buttons. */
    public void tapRow(String listId, int position) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) onScreen(listId);
        list.scrollToPosition(position);
        settle(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) row.findViewById(app().getResources().getIdentifier("swipe_content", "id", app().getPackageName()))).getChildAt(0).performClick();
    }

    /** A finger swipes row N of the SwipeRecyclerView open and taps the first item of its right menu. */
    public void menu(String listId, int position) {
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = (com.yanzhenjie.recyclerview.SwipeRecyclerView) onScreen(listId);
        list.scrollToPosition(position);
        settle(50);
        list.smoothOpenRightMenu(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) row.findViewById(app().getResources().getIdentifier("swipe_right", "id", app().getPackageName()))).getChildAt(0).performClick();
    }

    /** A finger pulls the SwipeRefreshLayout with that id down and lets go. */
    public void pull(String id) {
        View v = onScreen(id);
        float x = v.getWidth() / 2f, dy = 300 * v.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        touch(v, android.view.MotionEvent.ACTION_DOWN, x, 10, t);
        slide(v, x, 10, x, 10 + dy, t);
        // Robolectric runs the spinner's view animation but never tells the view it ended: the host does, as the last frame would.
        List<View> animated = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (((ViewGroup) v).getChildAt(i).getAnimation() != null) animated.add(((ViewGroup) v).getChildAt(i));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (View c : animated) end.invoke(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's media decoder reads a frame from each video now on external storage (Robolectric's reads none). */
    public static void videoFrames() throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(android.os.Environment.getExternalStorageDirectory().toPath())) {
            s.filter(p -> p.toString().endsWith(".mp4")).forEach(p -> {
                for (long t = -1; t <= 1; t++) org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(p.toString(), t, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
            });
        }
    }

    /** Turns the wheel with that id of the showing picker to item N. */
    public void wheel(String id, int index) {
        ((com.contrarywind.view.WheelView) view(id)).setCurrentItem(index);
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        String s = ShadowToast.getTextOfLatestToast();
        if ((s == null || s.isEmpty()) && t.getView() != null) s = texts(t.getView());
        return s == null ? "" : s.trim();
    }

    /** Whether a toast with this text was shown in this test (later toasts may cover it). */
    public boolean toasted(String text) {
        if (ShadowToast.showedToast(text)) return true;
        for (Toast t : shadowOf(app()).getShownToasts()) if (t.getView() != null && text.equals(texts(t.getView()).trim())) return true;
        return false;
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
        for (View p : popups()) sb.append("\npopup: ").append(texts(p));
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
