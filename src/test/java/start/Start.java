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
 *     [-Dstart.loggedIn=true] [-Dstart.location=LAT,LON]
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
        String[] position = System.getProperty("start.location", "").split(",");
        android.location.LocationManager locations = org.robolectric.RuntimeEnvironment.getApplication()
            .getSystemService(android.location.LocationManager.class);
        if (position.length == 2) {
            // The user allowed the app its location, and the phone's network provider is on.
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            org.robolectric.Shadows.shadowOf(locations)
                .setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        }
        AppRunner.Run run = AppRunner.start(
            AppRunner.intentFrom(System.getProperty("start.intent"), System.getProperty("start.extras")));
        if (position.length == 2) {
            // The phone reports a fix once the app has started.
            android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(Double.parseDouble(position[0]));
            fix.setLongitude(Double.parseDouble(position[1]));
            fix.setAccuracy(30f);
            fix.setTime(System.currentTimeMillis());
            org.robolectric.Shadows.shadowOf(locations).simulateLocation(fix);
            run.settle();
            System.out.println("Locations the location SDK's server received: "
                + stubserver.GeoSdkServices.INSTANCE.received("locations"));
        }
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
