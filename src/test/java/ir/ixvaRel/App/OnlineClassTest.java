/*
 * Checks the online-class list reached through services tile 4. Online classes are listed before
 * offline ones, each row's status label and background show its state, and a tap opens the store
 * page, the class link or nothing depending on state and whether the class app is installed. The
 * second test covers the two empty cases: the server's empty answer for student 3, and a separate
 * local server that answers "[]" to every request after a toolbar refresh.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import ir.ixvaRel.App.OnlineClass.onlineClassFragment;

import java.net.InetSocketAddress;

import org.junit.Test;

/** Online classes. */
public class OnlineClassTest extends AppTestBase {

    /**
     * The background is checked through the drawable resource it was created from, since the
     * status colour is set by drawable, not by text.
     */
    static void assertStatus(View row, String text, int background) {
        TextView status = row.findViewById(R.id.online_class_status);
        assertEquals(text, status.getText().toString());
        assertEquals(background, shadowOf(status.getBackground()).getCreatedFromResId());
    }

    @Test
    public void onlineClassesFirstAndTapOpensStorePageOrLink() throws Exception {
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        // Tile 4 is the online-class destination, the last entry of the services tiles.
        onlineClassFragment f = (onlineClassFragment) openTile(main, 4);
        idleUntil(() -> f.recyclerView.getVisibility() == View.VISIBLE);
        // server order: offline, Online 2, Online 3
        assertEquals(3, f.recyclerView.getAdapter().getItemCount());
        // The server sends offline, Online 2, Online 3, so after sorting the list is class-2,
        // class-3, then the offline class.
        assertEquals(server.backendUrl() + "/pages/class-2.html", f.classes.get(0).getLink());
        assertEquals(server.backendUrl() + "/pages/class-3.html", f.classes.get(1).getLink());
        assertStatus(row(f.recyclerView, 0), "در حال برگزاری", R.drawable.round_category_green);
        assertStatus(row(f.recyclerView, 2), "آفلاین", R.drawable.round_category_w);

        // Without the class app installed, an online row opens the app's store page.
        row(f.recyclerView, 0).performClick();   // class app missing: its store page
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://cafebazaar.ir/app/air.com.adobe.connectpro", store.getDataString());

        // An offline row starts no activity.
        row(f.recyclerView, 2).performClick();   // offline: nothing
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName app = new ComponentName("air.com.adobe.connectpro", "air.com.adobe.connectpro.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the class app's package in the shadow package
        // manager makes the app count as installed.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        // With the app installed, an online row opens its own class link instead of the store
        // page.
        row(f.recyclerView, 1).performClick();   // class app installed: the class link
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.backendUrl() + "/pages/class-3.html", link.getDataString());
    }

    @Test
    public void emptyAnswerAndEmptyListShowTheirMessages() throws Exception {
        // Student 3's answer is empty, so the fragment shows its message instead of the list.
        MainActivity main = loginAndStartMain(CODE_3, PASSWORD_3).get();
        onlineClassFragment f = (onlineClassFragment) openTile(main, 4);
        idleUntil(() -> f.networkText.getVisibility() == View.VISIBLE);
        assertEquals("در حال حاضر، هیچ آزمون آنلاینی به شما اختصاص نیافته است", f.networkText.getText().toString());

        // Port 0 picks a free port; the handler answers every path with the 2-byte body "[]".
        HttpServer emptyList = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // a server answering []
        emptyList.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        emptyList.start();
        try {
            // commit writes synchronously, so the refresh that follows already reads the new
            // server_url.
            application.settings().edit().putString("server_url", "http://127.0.0.1:" + emptyList.getAddress().getPort() + "/").commit();
            ((Toolbar) f.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
            idleUntil(() -> f.networkText.getVisibility() == View.VISIBLE);
            assertEquals("در حال حاضر، هیچ کلاسی به شما اختصاص نیافته است", f.networkText.getText().toString());
            assertEquals(View.GONE, f.recyclerView.getVisibility());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            emptyList.stop(0);
        }
    }
}
