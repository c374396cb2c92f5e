/*
 * Drives the home screen after login through the test server: the push-token post, the greeting,
 * slider and news dialogs, the face reload on image_notify, and the in-app update download. The
 * fields newestVersion and apkKb feed changeData, which edits the JSON the server serves. Tests
 * that change them stop the server, set the field and start it again, so the new values are what
 * the app receives. Most checks wait with idleUntil, because token posts, image loads and
 * downloads finish asynchronously; logged() lets them poll the server's request log.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;
import com.google.gson.JsonObject;

import ir.ixvaRel.App.EventBus.image_notify;
import ir.ixvaRel.App.Home.HomeFrag;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push token, home and app update. */
public class HomeTest extends AppTestBase {

    /**
     * Version code the server advertises as newest. At 3 it matches the version the app sends, so
     * no update dialog appears; the update tests set 4 to make the dialog show.
     */
    public int newestVersion = 3;
    /**
     * Size in kB of the served app.apk. The cancellation test raises it to 60000 so the download
     * is still running when the progress dialog is cancelled.
     */
    public int apkKb = 48;

    @Override
    public void changeData(JsonObject data) {
        // Both edits go into the served data, so they reach the app only on the server start that
        // follows a change.
        data.getAsJsonObject("app").addProperty("version_code", newestVersion);
        data.getAsJsonObject("files").getAsJsonObject("app.apk").addProperty("kb", apkKb);
    }

    private boolean logged(String part) {
        // Substring match over every logged request line, so "/faces/face-2.png" would also match
        // a later "?v=2" request; the image_notify check uses the longer string to tell the two
        // apart.
        return server.requestLog().stream().anyMatch(line -> line.contains(part));
    }

    @Test
    public void pushTokenReachesTheBackend() throws Exception {
        loginAndStartMain(CODE_2, PASSWORD_2);
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // fcm_is_sent turns true once the token post is done, so the server's received list is
        // read only after that; get(0) needs at least one post.
        idleUntil(() -> user.getBoolean("fcm_is_sent", false));
        JsonObject sent = server.received("ixvarel_fcm_user").get(0);
        assertEquals("2", sent.get("student_id").getAsString());
        assertEquals(CODE_2, sent.get("student_code").getAsString());
        assertEquals("a1b2c3d4e5f60708", sent.get("device_id").getAsString());
        assertFalse(sent.get("fcm_token").getAsString().isEmpty());
    }

    @Test
    public void homeShowsTheStudentNewsSliderAndAd() throws Exception {
        MainActivity main = loginAndStartMain(CODE_2, PASSWORD_2).get();
        HomeFrag home = (HomeFrag) shown(main, R.id.my_nav_host_fragment);
        // The greeting and the code line both come from the stored user, the code written with
        // Persian digits.
        assertEquals("زهرا عزیز خوش آمدید!", home.userNameView.getText().toString());
        assertEquals("کد داوطلبی: ۲۳۰۸۱۲۳۴", home.userCodeView.getText().toString());
        // CODE_2 shows as ۲۳۰۸۱۲۳۴, which holds "08", so this layout is visible;
        // extraLinkOnlyForCodesWith08 checks the opposite case.
        assertEquals(View.VISIBLE, home.telegramShedadLayout.getVisibility());
        assertEquals(2, home.sliderAdapter.getCount());
        // The slider's ad image and the student's face are loaded over HTTP, so their arrival
        // shows up in the request log.
        idleUntil(() -> logged("/images/adv.png") && logged("/faces/face-2.png"));

        // News rows exist only once the news request has answered and the recycler has laid out
        // children.
        idleUntil(() -> home.newsRecycler.getVisibility() == View.VISIBLE && home.newsRecycler.getChildCount() > 0);
        home.newsRecycler.getChildAt(0).findViewById(R.id.profile_news_more).performClick();
        Dialog news = ShadowDialog.getLatestDialog();
        // The dialog's title must be the first news item's title.
        assertEquals(home.newsItems.get(0).getTitle(), ((TextView) news.findViewById(R.id.news_dialog_title)).getText().toString());
        news.findViewById(R.id.news_dialog_content).performClick();
        // Tapping the content starts a chooser, and the actual link is the intent wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getDataString().startsWith(server.backendUrl() + "/pages/news-"));
        // a relative link, which the pattern does not find: the text opens nothing
        home.newsItems.get(1).content = "<p>کارنامه منتشر شد.</p><p><a href=\"pages/news-2.html\">متن کامل خبر</a></p>";
        row(home.newsRecycler, 1).findViewById(R.id.profile_news_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_content).performClick();
        // No activity starts, so nothing was opened for the relative href.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A new face URL, made distinct by its query, must trigger a fresh image request from
        // home.
        EventBus.getDefault().post(new image_notify(server.backendUrl() + "/faces/face-2.png?v=2"));
        idleUntil(() -> logged("/faces/face-2.png?v=2"));
    }

    @Test
    public void extraLinkOnlyForCodesWith08() throws Exception {
        HomeFrag home = (HomeFrag) shown(loginAndStartMain(CODE_1, PASSWORD_1).get(), R.id.my_nav_host_fragment);
        assertEquals(View.GONE, home.telegramShedadLayout.getVisibility());
    }

    @Test
    public void updateDownloadsAndDeletesAFileNotSignedLikeTheApp() throws Exception {
        // Restarting with newestVersion 4 makes the served version newer than the app's 3, so the
        // update dialog appears right after login.
        server.stop();
        newestVersion = 4;
        startServer();
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        HomeFrag home = (HomeFrag) shown(main, R.id.my_nav_host_fragment);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The positive button starts the APK download and shows the progress dialog.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getShownDialogs().contains(home.progressDialog));
        // The served APK is not signed like the app, so after the download the error toast
        // appears.
        idleUntil(() -> "مشکلی در دانلود به وجود آمده!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("GET /files/app.apk"));
        // The downloaded file is deleted rather than kept for install.
        assertFalse(new File(main.getExternalFilesDir(""), "ixvaRel.apk").exists());
        assertFalse(home.progressDialog.isShowing());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheDownload() throws Exception {
        server.stop();
        newestVersion = 4;
        apkKb = 60000;
        startServer();
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        HomeFrag home = (HomeFrag) shown(main, R.id.my_nav_host_fragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Posting to the main looper runs the cancel after the click's synchronous work, while the
        // large download is still under way.
        new Handler(Looper.getMainLooper()).post(() -> home.progressDialog.cancel());  // right after the click
        idle();
        // home.downloadId is the id the download library returned; cancelling the dialog must
        // cancel that request.
        assertEquals(Status.CANCELLED, DownloadRequestQueue.getInstance().getStatus(home.downloadId));
        // A cancel is not reported as a download failure, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(main.getExternalFilesDir(""), "ixvaRel.apk").exists());
        // Neither the finished file nor the library's .temp partial file may remain.
        assertFalse(new File(main.getExternalFilesDir(""), "ixvaRel.apk.temp").exists());
    }
}
