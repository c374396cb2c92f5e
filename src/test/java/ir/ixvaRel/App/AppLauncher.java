/*
 * Robolectric entry point that runs the app against a StubServer fed from stubs/server/data.json
 * and saves what ends up on screen. start writes both server URLs into the app's settings before
 * it builds MainActivity. If the login property is set, it fills and submits the login form. It
 * then idles, renders the decor view into target/screen.png and prints every visible non-empty
 * text. follow handles chained activity starts, and idle lets answers from other threads arrive.
 */
package ir.ixvaRel.App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/**
 * The README's start command (left out of the test run): starts the server stand-in, points the
 * app's settings at it and starts the launcher activity in Robolectric, following the activities
 * it starts. -Dlogin=CODE:PASSWORD logs in on the login screen first. Writes target/screen.png
 * and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 asks for a free ephemeral port, so the real URLs are only known from the server
        // object afterwards.
        StubServer server = StubServer.start(StubServer.loadData(Paths.get("stubs/server/data.json")), 0);
        try {
            application.settings().edit().putString("server_url", server.portalUrl())
                    .putString("backend_url", server.backendUrl()).commit();
            Activity shown = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
            String login = System.getProperty("login", "");
            // Login only runs when the property is set and the shown screen has the student code
            // field; the CODE:PASSWORD value is split on ':', so a value without a colon throws
            // ArrayIndexOutOfBoundsException.
            if (!login.isEmpty() && shown.findViewById(R.id.login_student_code) != null) {
                ((EditText) shown.findViewById(R.id.login_student_code)).setText(login.split(":")[0]);
                ((EditText) shown.findViewById(R.id.login_password)).setText(login.split(":")[1]);
                shown.findViewById(R.id.login_signin_btn).performClick();
                // The login answer arrives from another thread; three seconds of idling let it
                // land before any activity that login starts is followed.
                idle(3000);
                shown = follow(shown);
            }
            idle(3000);
            View root = shown.getWindow().getDecorView();
            // The bitmap takes the size of the laid-out decor view; native graphics mode is what
            // makes the drawn pixels real.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screen.png");
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("server: " + server.portalUrl());
            System.out.println("screen: " + shown.getClass().getSimpleName() + " -> " + out.getAbsolutePath());
            printTexts(root);
        } finally {
            // The server is stopped even when building, drawing or writing the file throws.
            server.stop();
        }
    }

    /** Starts, in turn, each activity that the shown one starts. */
    private static Activity follow(Activity shown) throws Exception {
        Intent next;
        // Each recorded start is built and set up in turn until the newest activity starts
        // nothing; only that last activity is returned.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return shown;
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs queued main-looper work every 20 ms until the deadline, because network answers are
        // posted to the main thread from other threads.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, including any children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
