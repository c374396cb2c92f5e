package ir.ixvaRel.App;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;

import ir.ixvaRel.App.Login.LoginActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the server stand-in with stubs/server/data.json (changed by changeData) on an ephemeral
 * port and points the app's server settings at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    public static final String CODE_1 = "1401001", PASSWORD_1 = "pass1001";   // no face, code starts with 1
    public static final String CODE_2 = "23081234", PASSWORD_2 = "pass2308"; // face, "08" code
    public static final String CODE_3 = "3300555", PASSWORD_3 = "pass3300";  // no face, nothing assigned

    public StubServer server;

    /**
     * Statics outlive a test here: EventBus's subscribers (the never-destroyed activities of the
     * last test), Dexter's request left unanswered and FileProvider's roots in earlier temp dirs.
     */
    @Before
    public void resetStatics() throws Exception {
        for (Class<?> owner : new Class<?>[]{EventBus.class, Dexter.class}) {
            Field field = owner.getDeclaredField(owner == EventBus.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void startServer() throws Exception {
        JsonObject data = StubServer.loadData(Paths.get("stubs/server/data.json"));
        changeData(data);
        server = StubServer.start(data, 0);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        application.settings().edit().putString("server_url", server.portalUrl())
                .putString("backend_url", server.backendUrl()).commit();
    }

    public void changeData(JsonObject data) {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; the answers come from other threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on LoginActivity and returns the LoginActivity after its request was answered. */
    public static LoginActivity login(String code, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_student_code)).setText(code);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        int toasts = ShadowToast.shownToastCount();   // every refusal shows a toast
        login.findViewById(R.id.login_signin_btn).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts || login.isFinishing());
        return login;
    }

    /** Logs in, starts the MainActivity that login starts and waits for the home data. */
    public static ActivityController<MainActivity> loginAndStartMain(String code, String password) throws InterruptedException {
        Intent next = shadowOf(login(code, password)).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idleUntil(() -> main.get().backgroundLayout.getVisibility() == View.VISIBLE);
        return main;
    }

    /** Row i of a RecyclerView, after an explicit tall layout pass. */
    public static View row(RecyclerView rv, int i) {
        idle();
        layOut(rv, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Lays a RecyclerView out 1080 wide and the given height high. */
    public static void layOut(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }

    /** Bottom tab 1, then tile i of the services grid; returns what the services host shows. */
    public static Fragment openTile(MainActivity main, int i) {
        ((ViewGroup) main.bottomNavigation).getChildAt(1).performClick();
        row(shown(main, R.id.my_nav_host_fragment2).requireView().findViewById(R.id.service_rv), i).performClick();
        return shown(main, R.id.my_nav_host_fragment2);
    }

    /** The fragment a NavHostFragment shows. */
    public static Fragment shown(FragmentActivity activity, int navHostId) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(navHostId)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
