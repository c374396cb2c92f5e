/*
 * Sends a report from the profile tab's report screen. A sent report reaches the server's
 * ixvarel_report list with the student code, title and content, and the screen goes back to the
 * profile. A report missing a field is not sent. If sending fails, nothing reaches the server and
 * the screen stays with its text. openReport logs in, switches to the profile tab and taps the
 * report button, keeping the activity in main for later checks.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.gson.JsonObject;

import ir.ixvaRel.App.profile.profileFragment;
import ir.ixvaRel.App.profile.report;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Report, reached from the profile tab. */
public class ReportTest extends AppTestBase {

    /**
     * Set by openReport; tests use it to see which fragment the profile's navigation host shows.
     */
    MainActivity main;

    report openReport() throws Exception {
        main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        ((ViewGroup) main.bottomNavigation).getChildAt(0).performClick();
        ((profileFragment) shown(main, R.id.my_nav_host_fragment3)).reportButton.performClick();
        // The report screen replaces profileFragment in the profile's own navigation host.
        return (report) shown(main, R.id.my_nav_host_fragment3);
    }

    void awaitToast(String text) throws Exception {
        // The toast appears only after the asynchronous send finishes, so the test waits for its
        // text.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportReachesBackendThenGoesBack() throws Exception {
        report r = openReport();
        r.titleInput.setText("مشکل آزمون");
        r.contentInput.setText("سوال ۳ دو گزینه درست دارد");
        r.sendButton.performClick();
        awaitToast("گزارش شما با موفقیت ثبت شد");
        JsonObject sent = server.received("ixvarel_report").get(0);
        assertEquals(CODE_1, sent.get("student_code").getAsString());
        assertEquals("مشکل آزمون", sent.get("report_title").getAsString());
        assertEquals("سوال ۳ دو گزینه درست دارد", sent.get("report_content").getAsString());
        // After a successful send, the screen pops back to the profile.
        assertTrue(shown(main, R.id.my_nav_host_fragment3) instanceof profileFragment);
    }

    @Test
    public void emptyFieldSendsNothingAndFailureKeepsTheReport() throws Exception {
        report r = openReport();
        r.titleInput.setText("عنوان");
        r.sendButton.performClick();
        idle();
        // Only the title is filled, so the send stops at the empty-field check.
        assertEquals("لطفا همه فیلدها را پر کنید", ShadowToast.getTextOfLatestToast());

        r.contentInput.setText("متن");
        // Reports go to backend_url, a key separate from server_url; pointing it at /down makes
        // the send fail.
        application.settings().edit().putString("backend_url", server.backendUrl() + "/down").commit();
        r.sendButton.performClick();
        awaitToast("ارتباط با سرور مقدور نیست\n اتصال خود به اینترنت را چک نمایید");
        // The failed send never reaches the report handler.
        assertTrue(server.received("ixvarel_report").isEmpty());
        assertTrue(shown(main, R.id.my_nav_host_fragment3) instanceof report);
        // The screen stays open and keeps the typed content for another try.
        assertEquals("متن", r.contentInput.getText().toString());
    }
}
