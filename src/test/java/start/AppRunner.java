package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the start command and the tests: the stand-in server and the API host setting, the intent
 * (launcher, activity or deep link) resolved against the manifest, each activity that the app starts brought to the
 * front in turn (the one it leaves paused and stopped, destroyed once finished), the main looper's clock run on until
 * the app is quiet, and what the front screen shows (texts, a PNG of its window).
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Starts the stand-in server once and points the app's API host (and the location SDK's server) at it. */
    public static String startServer() {
        String url = StubServer.INSTANCE.start(0);
        System.setProperty("api.host", url);
        System.setProperty("garvaza.api.url", url + "/geosdk/");
        System.setProperty("lorveria.api.url", url + "/lorveria/api/");
        System.setProperty("lorveria.datastream.url", url + "/lorveria/stream/");
        System.setProperty("welredor.baseUrl", url + "/welredor");
        return url;
    }

    /**
     * An intent from the command line: empty for the launcher; a URI (scheme://...) for a deep link, handed to the
     * activity whose intent filter takes it; else an activity class, by full or simple name. Extras: "name=value"
     * pairs separated by ';', a value typed by "name:int=", ":long=", ":boolean=" (string by default).
     */
    public static Intent intentFrom(String spec, String extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        if (spec == null || spec.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (spec.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(spec)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent().setComponent(new ComponentName(app, activityNamed(spec)));
        }
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(";")) {
                int eq = pair.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("extra without '=': " + pair);
                String name = pair.substring(0, eq).trim(), value = pair.substring(eq + 1);
                String type = "string";
                int colon = name.indexOf(':');
                if (colon >= 0) {
                    type = name.substring(colon + 1);
                    name = name.substring(0, colon);
                }
                switch (type) {
                    case "int": intent.putExtra(name, Integer.parseInt(value)); break;
                    case "long": intent.putExtra(name, Long.parseLong(value)); break;
                    case "boolean": intent.putExtra(name, Boolean.parseBoolean(value)); break;
                    case "string": intent.putExtra(name, value); break;
                    default: throw new IllegalArgumentException("extra type " + type + " (int, long, boolean, string)");
                }
            }
        }
        return intent;
    }

    private static String activityNamed(String name) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                if (info.name.equals(name) || info.name.endsWith("." + name)) return info.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    /** What a run left: the activities brought to the front, in order, the last one in front. */
    public static final class Run {
        public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
        /** The started activities that are resumed (in front or visible), so that only those get paused and stopped. */
        private final java.util.Set<ActivityController<? extends Activity>> resumed = new java.util.HashSet<>();

        public Activity front() {
            for (int i = started.size() - 1; i >= 0; i--) {
                Activity activity = started.get(i).get();
                if (!activity.isFinishing()) return activity;
            }
            return started.get(started.size() - 1).get();
        }

        /** Runs the clock on until the app is quiet again (after a click, a tab change ...). */
        public Activity settle() {
            AppRunner.settle(this);
            return front();
        }
    }

    /** Starts the intent as Android would and follows the activities the app starts until it is quiet. */
    public static Run start(Intent intent) {
        installProviders();
        Run run = new Run();
        bringToFront(run, intent);
        settle(run);
        return run;
    }

    /**
     * Android creates the manifest's content providers as the app's process starts (Picasso's hands Picasso.get() its
     * context); Robolectric only on first use, so each is reached once here.
     */
    private static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers == null) return;
            for (ProviderInfo info : providers) {
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(info.authority);
                if (client != null) client.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bringToFront(Run run, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) throw new IllegalArgumentException("no activity of the manifest takes " + intent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        for (ActivityController<? extends Activity> previous : run.started) {
            if (run.resumed.remove(previous)) previous.pause().stop();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("not in the build: " + intent.getComponent().getClassName(), e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        run.started.add(controller);
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            run.resumed.add(controller);
        }
    }

    private static void settle(Run run) {
        Application app = RuntimeEnvironment.getApplication();
        long settleMs = Long.getLong("start.settleMs", 3000);
        long deadline = System.currentTimeMillis() + Long.getLong("start.timeoutMs", 30000);
        long quietVirtual = 0, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ActivityController<? extends Activity> c : run.started) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    if (run.resumed.remove(c)) c.pause().stop();
                    c.destroy();
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null && app.getPackageManager().resolveActivity(next, 0) == null) {
                // Another app's screen (the system's permission dialog, a browser): not the app's to follow.
                System.out.println("Not an activity of the app, left unanswered: " + next);
            } else if (next != null) {
                bringToFront(run, next);
                quietVirtual = 0;
                quietSince = System.currentTimeMillis();
                continue;
            }
            // The activity under a finished one comes back to the front.
            ActivityController<? extends Activity> top = null;
            for (ActivityController<? extends Activity> c : run.started) {
                if (!c.get().isFinishing()) top = c;
            }
            if (top != null && !run.resumed.contains(top)) {
                top.restart().resume();
                run.resumed.add(top);
            }
            quietVirtual += 100;
            if (quietVirtual >= settleMs && System.currentTimeMillis() - quietSince >= settleMs / 2) return;
            try {
                Thread.sleep(10); // lets the app's worker threads (network, disk) move on
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts that the front window and a dialog over it show, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts that the views under root show, top to bottom. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The text view under root that shows exactly this text (shown or not), or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the front window into a PNG (needs Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
