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
 * standard input: tap ID [N], type ID TEXT, back, wait MS, screen, shot FILE.png, quit; other lines go
 * to the stand-in servers ({@link StubServers#command}).
 * It holds no app logic: activities the app starts are created, and finished ones destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static final long STEP_MS = 10;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static void main(String[] args) throws Exception {
        StubServers.startAll();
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
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
                break;
            case "type":
                ((EditText) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "screen":
                screen();
                break;
            case "shot":
                shot(words[1]);
                break;
            default:
                if (!StubServers.command(line)) {
                    System.out.println("! unknown command");
                }
        }
        return true;
    }

    /** Runs what is due on the main looper, lets the clock move on, and follows activity changes. */
    private void pump(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            }
            start(next);
        }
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

    private void start(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (intent.getComponent() == null && target != null
                && RuntimeEnvironment.getApplication().getPackageName().equals(target.activityInfo.packageName)) {
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        if (intent.getComponent() == null) {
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
        c.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            shadowOf(below.get()).receiveResult(done.getIntent(),
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            below.resume();
        }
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

    /** The n-th shown view with that id name, looked up in an open dialog first. */
    private View find(String idName, int n) {
        List<View> hits = new ArrayList<>();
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
        if (idName.equals(idName(view))) {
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

    private void screen() {
        System.out.println("activity " + top().getClass().getName());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast \"" + toast + "\"");
            ShadowToast.reset();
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
