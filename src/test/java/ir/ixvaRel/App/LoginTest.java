/*
 * Checks logging in through the test server: a good password stores the user and opens
 * MainActivity, while a wrong password, a student answered with id 0, a stopped server and a
 * too-old app version each keep the login open with a toast. changeData sets the minimum version
 * from minVersion and edits students 1 and 3, so those values are fixed when the server starts.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonObject;

import ir.ixvaRel.App.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in against the server stand-in. */
public class LoginTest extends AppTestBase {

    /**
     * Minimum version code the server demands. The app sends 3, so 3 lets it in and 4 makes the
     * server ask for an update.
     */
    public int minVersion = 3;
    /**
     * Holds &, =, #, +, space and %, which would break or change a query string if sent unencoded;
     * the second login in the first test passes only if the password reaches the server intact.
     */
    public static final String QUERY_PASSWORD = "p&ss=1#+ %";

    /** Student 1's password holds characters that mean something in a query; student 3 is answered with id 0. */
    @Override
    public void changeData(JsonObject data) {
        data.addProperty("min_version_code", minVersion);
        data.getAsJsonArray("students").get(0).getAsJsonObject().addProperty("password", QUERY_PASSWORD);
        data.getAsJsonArray("students").get(2).getAsJsonObject().addProperty("id", 0);
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMainActivity() throws Exception {
        LoginActivity login = login(CODE_2, PASSWORD_2);
        // A successful login finishes LoginActivity and starts MainActivity.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The stored id is the server's student id as a string.
        assertEquals("2", user.getString("id", ""));
        assertEquals(CODE_2, user.getString("student_code", ""));
        // The face is stored as a full URL on the local server, whose port changes each run, so
        // only the prefix is checked.
        assertTrue(user.getString("face_file_name", "").startsWith("http://127.0.0.1:"));
        // the stored login key is the one MainActivity accepts: it shows the tabs, not the login
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());

        // Student 1's password is QUERY_PASSWORD once changeData has run, so this login succeeds
        // only if those characters arrive unchanged.
        assertTrue(login(CODE_1, QUERY_PASSWORD).isFinishing());
    }

    @Test
    public void wrongPasswordAndServerDownShowToasts() throws Exception {
        LoginActivity login = login(CODE_1, "wrong");
        assertEquals("کد داوطلبی یا رمز عبور اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        // A refused login clears the password field and keeps the code.
        assertEquals("", login.passwordField.getText().toString());
        assertFalse(login.isFinishing());

        login = login(CODE_3, PASSWORD_3);              // a student answered with id 0 is refused the same way
        assertEquals("کد داوطلبی یا رمز عبور اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        // The sign-in button is visible again after the refused request, so the student can retry.
        assertEquals(View.VISIBLE, login.signInButton.getVisibility());
        assertFalse(login.isFinishing());

        server.stop();
        // With the server stopped, the connection error is shown instead of the wrong-password
        // message.
        login(CODE_1, PASSWORD_1);
        assertEquals("ارتباط با سرور برقرار نمی باشد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldVersionIsAskedToUpdate() throws Exception {
        // minVersion is read by changeData when the server starts, so it is set between stop and
        // start.
        server.stop();
        minVersion = 4;
        startServer();
        LoginActivity login = login(CODE_1, PASSWORD_1);
        assertEquals("لطفا نرم افزار را به روزرسانی کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
