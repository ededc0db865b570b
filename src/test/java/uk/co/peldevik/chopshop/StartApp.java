package uk.co.peldevik.chopshop;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.activities.GameActivity;

/**
 * The program's start (README): starts the stand-in game server, launches the app under Robolectric as Android does
 * (the Chopshop application, then GameActivity from the launcher intent) with `apiUrl` pointing at the server, signs
 * in as a guest, runs the main looper until setup has finished and writes a screenshot to the file given as the first
 * argument (default target/start.png). Not a test: run it with `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // Robolectric runs the test in its own class loader, so the arguments go through system properties.
        if (args.length > 0) System.setProperty("start.screenshot", args[0]);
        if (args.length > 1) System.setProperty("start.player", args[1]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        String screenshot = System.getProperty("start.screenshot", "target/start.png");
        String playerName = System.getProperty("start.player", "Guest Driver");
        GameServer server = GameServer.start(0);
        try {
            AppDriver.pointAt(server);
            Intent launch = AppDriver.launcherIntent();
            try (ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch).setup()) {
                AppDriver.signInAsGuest(controller.get(), playerName);
                AppDriver.awaitSetup(controller.get());
                save(controller.get().getWindow().getDecorView(), screenshot);
                System.out.println("Signed in as " + playerName + " against " + server.baseUrl() + "; screenshot: " + screenshot);
            }
        } finally {
            server.stop();
        }
    }

    static void save(View root, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(path))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
