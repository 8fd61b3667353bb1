package com.ren68.rexing.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: boots the app under Robolectric (the manifest's Application, then its
 * launcher activity), runs the main looper and clock in real time, and takes a person's part from
 * standard input: tap ID [N] (a finger's tap), hold ID [N] (a long press), touch ID X Y, type ID TEXT, back, home MS, wait MS, turn land|port (the
 * person holds the phone sideways or upright), screen, shot FILE.png, pick FILE, quit; other lines go
 * to the stand-in servers ({@link StubServers#command}). An activity that asks for landscape or
 * portrait (setRequestedOrientation) turns the screen as a phone does, whichever way it is held.
 * It holds no app logic: activities the app starts are created, and finished ones destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone's screen of today (Robolectric's default is a small one, 320x470 dp) and the canvas its surfaces hand out
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp", shadows = PhoneSurfaceView.class)
public class Phone {
    private static final long STEP_MS = 10;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Intent outside;
    /** How the person holds the phone: "port" or "land" (the turn line). */
    private String held = "port";

    public static void main(String[] args) throws Exception {
        StubServers.startAll();
        // the doorbell in setup mode is the stand-in's hotspot on this machine, unless set
        System.setProperty("rexing.hotspot", System.getProperty("rexing.hotspot", "127.0.0.1:" + StubServers.port("hotspot", 12345)));
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> System.out.println("! " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        // the person allows what the app asks for
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Gallery.install();
        hardware();
        start(launcher);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(STEP_MS, TimeUnit.MILLISECONDS);
            pump(STEP_MS);
            if (line == null || line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!command(line.trim())) {
                    return;
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            pump(STEP_MS);
        }
    }

    /**
     * What a phone has and Robolectric lacks: a wall clock at the real time (the sandbox's starts
     * in 1970), media codecs in its list (an H.264 decoder), the talk-back's audio encoders and a media
     * player that plays any sound.
     */
    public static void hardware() {
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("c2.phone.avc.decoder").setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder
                        .CodecCapabilitiesBuilder.newBuilder().setMediaFormat(android.media.MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        // its input buffers take a whole frame (Robolectric's take 512 bytes); it draws nothing
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // its AMR wide- and narrowband encoders take the 1280 bytes the app asks as max-input-size and more
        // (Robolectric's take 512); they pass the sound on as it is
        for (String mime : new String[] {"audio/amr-wb", "audio/3gpp"}) {
            org.robolectric.shadows.ShadowMediaCodec.addEncoder(mime,
                    new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 13, 1 << 13, (in, out) -> out.put(in)));
        }
        // its media player takes any sound (Robolectric's knows none unless told)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    private boolean command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "quit":
                return false;
            case "wait":
                for (long left = Long.parseLong(words[1]); left > 0; left -= STEP_MS) {
                    Thread.sleep(STEP_MS);
                    pump(STEP_MS);
                }
                break;
            case "tap":
                tap(find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0));
                break;
            case "hold":
                // a long press on the (N-th) shown view with that id name
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performLongClick();
                break;
            case "touch":
                touch(find(words[1], 0), words[2].split("\\s+"));
                break;
            case "type":
                ((EditText) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
                break;
            case "home":
                // the person leaves the app for MS and comes back to it
                ActivityController<? extends Activity> shown = stack.peek();
                shown.pause().stop();
                for (long left = Long.parseLong(words[1]); left > 0; left -= STEP_MS) {
                    Thread.sleep(STEP_MS);
                    pump(STEP_MS);
                }
                shown.restart().resume();
                break;
            case "back":
                // the Back key goes to the open dialog's window, else the activity's, as a key does
                Dialog dialog = dialog();
                View window = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
                long now = android.os.SystemClock.uptimeMillis();
                window.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
                window.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0));
                break;
            case "turn":
                held = words[1];
                break;
            case "screen":
                screen();
                break;
            case "shot":
                shot(words[1]);
                break;
            case "pick":
                // the person picks that picture in the gallery the app opened
                shadowOf(top()).receiveResult(outside, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new java.io.File(words[1]))));
                break;
            case "push":
                push(line.trim().split("\\s+"));
                break;
            case "hear":
                // a new doorbell near the phone hears the setup sound the app plays on its speaker
                line = "hear " + com.dravivia.doorbell.util.AppUtils.getExternalStoragePath()
                        + com.dravivia.doorbell.util.ApiClient.audioDir + "test.wav" + (words.length > 1 ? " " + words[1] : "");
                // the doorbell is a stand-in: on to the servers
            default:
                // the servers run in main()'s class loader, outside the Robolectric sandbox
                if (!(Boolean) ClassLoader.getSystemClassLoader().loadClass(StubServers.class.getName())
                        .getMethod("command", String.class).invoke(null, line)) {
                    System.out.println("! unknown command");
                }
        }
        return true;
    }

    /**
     * The host's push delivery: push mi COMMAND ARGS... (a Mi push command result, such as register
     * REGID), push vivo KEY=VALUE... (a clicked vivo notification, or regId=ID), push fcm KEY=VALUE...
     * (an FCM data message). It goes to the receiver or service the app's manifest registers for it.
     */
    static void push(String[] words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        if (words[1].equals("fcm")) {
            ResolveInfo service = app.getPackageManager().queryIntentServices(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0);
            ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(Class.forName(service.serviceInfo.name)
                    .asSubclass(android.app.Service.class)).create().get())
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(intent.getExtras()));
            System.out.println("pushed to " + service.serviceInfo.name);
            return;
        }
        Class<?> sdk = words[1].equals("mi") ? com.xiaomi.mipush.sdk.PushMessageReceiver.class
                : com.vivo.push.sdk.OpenClientPushMessageReceiver.class;
        if (words[1].equals("mi")) {
            intent = new Intent().putExtra("command", words[2])
                    .putStringArrayListExtra("arguments", new ArrayList<>(List.of(words).subList(3, words.length)));
        }
        for (android.content.pm.ActivityInfo receiver : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            Class<?> type = Class.forName(receiver.name);
            if (sdk.isAssignableFrom(type)) {
                ((android.content.BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
                System.out.println("pushed to " + receiver.name);
            }
        }
    }

    /** Runs what is due on the main looper, lets the clock move on, and follows activity changes. */
    private void pump(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // a phone draws a frame when a view asks for one, so what moves on drawing (a drawer sliding open) moves
        View root = stack.isEmpty() ? null : top().getWindow().getDecorView();
        if (root != null && root.isDirty() && root.getWidth() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            }
            start(next);
        }
        orient();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    finish(c);
                    changed = true;
                }
            }
        }
    }

    /** Turns the screen to what the shown activity asks for, else to how the phone is held. */
    private void orient() {
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> shown = stack.peek();
        int asked = shown.get().getRequestedOrientation();
        String want = asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land"
                : asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "port" : held;
        boolean land = shown.get().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (land != want.equals("land")) {
            RuntimeEnvironment.setQualifiers("+" + want);
            shown.configurationChange();
        }
    }

    private void start(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (intent.getComponent() == null && target != null
                && RuntimeEnvironment.getApplication().getPackageName().equals(target.activityInfo.packageName)) {
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        if (intent.getComponent() == null) {
            outside = intent;
            System.out.println("(outside the app: " + intent.getAction() + " " + intent.getDataString() + ")");
            return;
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + intent.getComponent().getClassName());
        }
    }

    private void finish(ActivityController<? extends Activity> c) {
        boolean wasTop = stack.peek() == c;
        stack.remove(c);
        Activity done = c.get();
        // only the top activity is still resumed; the ones below were paused when covered
        if (wasTop) {
            c.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            shadowOf(below.get()).receiveResult(done.getIntent(),
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            below.resume();
        }
        // as on a phone, the one below is resumed before the finished one stops
        c.stop().destroy();
        if (stack.isEmpty()) {
            System.out.println("(the app has closed)");
        }
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity");
        }
        return stack.peek().get();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The items of a shown popup window (the menu of a long press), or null. */
    private static View popup() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** The n-th shown view with that id name (an item without one: its text), looked up in a popup and an open dialog first. */
    private View find(String idName, int n) {
        List<View> hits = new ArrayList<>();
        View popup = popup();
        if (popup != null) {
            collect(popup, idName, hits);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), idName, hits);
        }
        collect(top().getWindow().getDecorView(), idName, hits);
        if (hits.size() <= n) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return hits.get(n);
    }

    private static void collect(View view, String idName, List<View> hits) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName.equals(idName(view)) || view.getId() == View.NO_ID && view instanceof TextView
                && idName.contentEquals(((TextView) view).getText())) {
            hits.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), idName, hits);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A tap: a finger put down and lifted at the middle of the view, through its window, so that
     * only what a finger would reach takes it (a disabled or covered view, or a list's row, as on a phone).
     */
    private static void tap(View view) {
        touch(view, new String[] {"0.5", "0.5"});
    }

    /**
     * A finger put down, moved and lifted at a point of the view (X and Y as fractions of its size),
     * through the view's window; the person first scrolls the view into sight.
     */
    private static void touch(View view, String[] at) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        float x = origin[0] + Float.parseFloat(at[0]) * view.getWidth();
        float y = origin[1] + Float.parseFloat(at[1]) * view.getHeight();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void screen() {
        System.out.println("activity " + top().getClass().getName());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast \"" + toast + "\"");
            ShadowToast.reset();
        }
        View popup = popup();
        if (popup != null) {
            System.out.println("popup");
            print(popup, "  ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        print(top().getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            StringBuilder line = new StringBuilder(indent).append(id == null ? "-" : id)
                    .append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (view instanceof Checkable) {
                line.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (id != null ? "  " : ""));
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
