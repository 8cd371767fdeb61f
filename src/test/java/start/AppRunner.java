package start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the start command and the tests: the stand-in server and the settings that point the app at
 * it, what the phone reports (the app's task, OpenGL ES 2.0, Google Play services installed), the intent (launcher,
 * activity or deep link) resolved against the manifest (a web link no screen takes goes to the browser), each activity
 * that the app starts brought to the front in turn (the one it leaves paused and stopped, destroyed once finished, its
 * result handed to the activity that started it for one; the task flags CLEAR_TASK and CLEAR_TOP honoured), the main
 * looper's clock run on, and the jobs the app schedules run (JobHost), until the app is quiet (no request open on the
 * stand-in server; a snackbar on show is pictured while it shows), and what the front screen shows (texts, a PNG of
 * its window).
 */
public final class AppRunner {
    private AppRunner() {
    }

    /**
     * Starts the stand-in server once and points the app's API host (and the location SDK's server, the drawer app's
     * web services, the beacon SDK's server) at it.
     */
    public static String startServer() {
        String url = StubServer.INSTANCE.start(0);
        System.setProperty("api.host", url);
        System.setProperty("garvaza.api.url", url + "/geosdk/");
        System.setProperty("gena.host", url);
        System.setProperty("melvilia.api.url", url + "/beacon/api");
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
        /** An activity started for a result: the one that started it, the intent and the request code. */
        private final java.util.Map<ActivityController<? extends Activity>, Object[]> forResult = new java.util.HashMap<>();
        /** Results not handed over yet, each to be delivered as its activity comes back to the front. */
        private final List<Object[]> results = new ArrayList<>();

        /** The activity in front, or null when the app opened none (a link that went to the browser). */
        public Activity front() {
            for (int i = started.size() - 1; i >= 0; i--) {
                Activity activity = started.get(i).get();
                if (!activity.isFinishing()) return activity;
            }
            return started.isEmpty() ? null : started.get(started.size() - 1).get();
        }

        /** Runs the clock on until the app is quiet again (after a click, a tab change ...). */
        public Activity settle() {
            AppRunner.settle(this);
            return front();
        }
    }

    /** Starts the intent as Android would and follows the activities the app starts until it is quiet. */
    public static Run start(Intent intent) {
        device();
        installProviders();
        Run run = new Run();
        bringToFront(run, intent, null, -1);
        settle(run);
        return run;
    }

    /**
     * What a phone reports to the app: OpenGL ES 2.0 in the device configuration, a back camera and Google Play services
     * installed (a recent version); the app's own task in the running tasks is kept by reportTask.
     */
    private static void device() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 243533000;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo()); // facing back
    }

    /** The app's task as ActivityManager.getRunningTasks reports it: its activities not destroyed, bottom to top. */
    private static void reportTask(Run run) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (ActivityController<? extends Activity> c : run.started) {
            if (c.get().isDestroyed()) continue;
            ComponentName component = new ComponentName(app.getPackageName(), c.get().getClass().getName());
            if (tasks.isEmpty()) {
                tasks.add(new ActivityManager.RunningTaskInfo());
                tasks.get(0).baseActivity = component;
            }
            tasks.get(0).topActivity = component;
            tasks.get(0).numActivities++;
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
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

    /** Brings the activity that the intent names to the front; caller and requestCode when started for a result. */
    private static void bringToFront(Run run, Intent intent, ActivityController<? extends Activity> caller,
                                     int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent requested = intent;
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null && wentToBrowser(intent)) return;
            if (info == null) throw new IllegalArgumentException("no activity of the manifest takes " + intent);
            // A copy, as Android hands the activity: the intent the app started stays as it was.
            intent = new Intent(intent)
                .setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        int flags = intent.getFlags();
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : run.started) {
            if (!c.get().isFinishing() && c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                existing = c;
            }
        }
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        if (clearTask || ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existing != null)) {
            // The task's activities (CLEAR_TASK) or those above the existing one (CLEAR_TOP) are finished; the existing
            // one too unless it takes the intent itself (SINGLE_TOP).
            boolean keep = !clearTask && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            for (int i = clearTask ? 0 : run.started.indexOf(existing) + (keep ? 1 : 0); i < run.started.size(); i++) {
                if (!run.started.get(i).get().isFinishing()) run.started.get(i).get().finish();
            }
            if (keep) {
                boolean front = run.resumed.contains(existing);
                if (front) existing.pause();
                existing.newIntent(intent);
                if (front) existing.resume();
                return;
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("not in the build: " + intent.getComponent().getClassName(), e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        run.started.add(controller);
        if (caller != null && requestCode >= 0) run.forResult.put(controller, new Object[] {caller, requested, requestCode});
        reportTask(run);
        for (ActivityController<? extends Activity> previous : run.started) {
            if (run.resumed.remove(previous)) previous.pause().stop();
        }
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
        long quietVirtual = 0, quietSince = System.currentTimeMillis(), snackbarFor = 0;
        Bitmap frame = null; // the display's frame, drawn anew as the clock moves
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The display draws the front window as the clock moves: a smooth scroll (a pager's page) goes on as it is drawn.
            View window = run.front() == null ? null : run.front().getWindow().getDecorView();
            if (window != null && window.getWidth() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
            // The jobs that the app scheduled run (JobHost plays the scheduler); the app is busy while they do and
            // while the stand-in server answers a request of it.
            boolean busy = !JobHost.Companion.runAll().isEmpty() || StubServer.INSTANCE.getOpen().get() > 0;
            boolean destroyed = false;
            for (ActivityController<? extends Activity> c : run.started) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    if (run.resumed.remove(c)) c.pause().stop();
                    // Its result (RESULT_CANCELED unless it set one) waits for the activity that started it for one.
                    Object[] request = run.forResult.remove(c);
                    if (request != null) {
                        ShadowActivity finished = shadowOf(c.get());
                        run.results.add(new Object[] {request[0], request[1], finished.getResultCode(),
                            finished.getResultIntent()});
                    }
                    c.destroy();
                    destroyed = true;
                }
            }
            if (destroyed) reportTask(run);
            // The activity in front now: the one an intent started last, unless it has finished.
            ActivityController<? extends Activity> top = null;
            for (ActivityController<? extends Activity> c : run.started) {
                if (!c.get().isFinishing()) top = c;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null && app.getPackageManager().resolveActivity(next, 0) == null) {
                // Another app's screen (the system's permission dialog, a browser): not the app's to follow.
                if (choosePicture(run, top, next)) continue;
                if (!wentToBrowser(next)) System.out.println("Not an activity of the app, left unanswered: " + next);
            } else if (next != null) {
                bringToFront(run, next, top, requestCode(run, next));
                quietVirtual = 0;
                quietSince = System.currentTimeMillis();
                continue;
            }
            // The activity under a finished one comes back to the front, with the results that wait for it.
            if (top != null && !run.resumed.contains(top)) {
                top.restart();
                for (java.util.Iterator<Object[]> results = run.results.iterator(); results.hasNext(); ) {
                    Object[] result = results.next();
                    if (result[0] != top) continue;
                    results.remove();
                    shadowOf(top.get()).receiveResult((Intent) result[1], (Integer) result[2], (Intent) result[3]);
                }
                top.resume();
                run.resumed.add(top);
            }
            quietVirtual += 100;
            if (busy) {
                quietVirtual = 0;
                quietSince = System.currentTimeMillis();
            }
            if (quietVirtual >= settleMs && System.currentTimeMillis() - quietSince >= settleMs / 2) return;
            // A message on show (a snackbar, gone after a few seconds) is what the user sees once the app is quiet.
            snackbarFor = top != null && snackbarShown(top.get().getWindow().getDecorView()) ? snackbarFor + 100 : 0;
            if (!busy && snackbarFor >= 500) return;
            try {
                Thread.sleep(10); // lets the app's worker threads (network, disk) move on
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean snackbarShown(View view) {
        if (view.isShown() && view.getClass().getName().endsWith("Snackbar$SnackbarLayout")) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbarShown(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * The request code that the app started the intent with (-1 when not for a result); Robolectric keeps each started
     * intent in a second list with its request code, taken here in step.
     */
    private static int requestCode(Run run, Intent next) {
        if (run.started.isEmpty()) return -1;
        ShadowActivity shadow = shadowOf(run.started.get(0).get());
        for (ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult(); started != null;
             started = shadow.getNextStartedActivityForResult()) {
            if (started.intent == next) return started.requestCode;
        }
        return -1;
    }

    /**
     * The phone's gallery, asked for a picture (GET_CONTENT or PICK of images, or a chooser of them): the user chooses
     * its photo (a plain JPEG), handed back as a content URI that the app's content resolver opens.
     */
    private static boolean choosePicture(Run run, ActivityController<? extends Activity> caller, Intent request) {
        Intent asked = Intent.ACTION_CHOOSER.equals(request.getAction()) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        if (caller == null || asked == null || asked.getType() == null || !asked.getType().startsWith("image/")
            || !(Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))) return false;
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(caller.get().getContentResolver()).registerInputStreamSupplier(photo, () -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0xC8, 0x64, 0x28));
            g.fillRect(0, 0, 640, 480);
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "jpg", jpeg);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new java.io.ByteArrayInputStream(jpeg.toByteArray());
        });
        if (run.resumed.remove(caller)) caller.pause().stop();
        run.results.add(new Object[] {caller, request, Activity.RESULT_OK, new Intent().setData(photo)});
        System.out.println("The gallery handed back its photo: " + photo);
        return true;
    }

    /** A web link that no activity of the app takes goes to the browser, as on a phone. */
    private static boolean wentToBrowser(Intent intent) {
        String scheme = intent.getScheme();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || !("http".equals(scheme) || "https".equals(scheme))) {
            return false;
        }
        System.out.println("Went to the browser: " + intent.getDataString());
        return true;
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
        // Drawn at the clock's time, as the display draws (the window's drawing time stays 0 on the JVM host): a view
        // animation shows as it stands now, e.g. a fade held at its end by fillAfter, not at its start.
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.view.animation.AnimationUtils.currentAnimationTimeMillis());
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
