package start;

import android.app.Activity;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): starts the app as Android would, with the stand-in server running, and prints
 * which activity is in front, the texts it shows and where its screenshot went.
 *
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.intent=...] [-Dstart.extras=...]
 *     [-Dstart.loggedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @BeforeClass
    public static void server() {
        System.out.println("Stand-in server: " + AppRunner.startServer());
    }

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.loggedIn")) {
            // A returning user: an account registered on the stand-in server through the app's account code,
            // whose session the app has stored.
            System.out.println("Logged in as: " + testutil.TestServer.INSTANCE.registerNewAccount().getEmail());
        }
        AppRunner.Run run = AppRunner.start(
            AppRunner.intentFrom(System.getProperty("start.intent"), System.getProperty("start.extras")));
        Activity front = run.front();
        StringBuilder out = new StringBuilder();
        out.append("Started:");
        run.started.forEach(c -> out.append(' ').append(c.get().getClass().getSimpleName()));
        if (front == null) {
            System.out.println(out.append("\nIn front: no activity of the app"));
            return;
        }
        out.append("\nIn front: ").append(front.getClass().getName()).append("\nTexts:\n");
        AppRunner.texts(front).forEach(t -> out.append("  ").append(t.replace('\n', ' ')).append('\n'));
        File png = new File(System.getProperty("start.screenshot", "target/start.png"));
        out.append("Screenshot: ").append(AppRunner.screenshot(front, png));
        System.out.println(out);
    }
}
