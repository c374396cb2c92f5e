/*
 * Checks the detailed report-card list (services tile 2) and the trap report-card list (tile 3). A
 * row tap must start webviewAct with the card's title and url, and the built webview must show the
 * title in Persian digits and load the url. Other tests cover a failed request and its retry, a
 * refresh refused for an old app version, and the empty message for student 3. changeData keeps
 * the served data so a test can edit it mid-run.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import ir.ixvaRel.App.ExamResults.examResultFragment;
import ir.ixvaRel.App.trap.trapExamFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Detailed and trap report cards, each opening the web view. */
public class ReportCardsTest extends AppTestBase {

    /**
     * Kept from changeData so a test can change the served data without restarting the server.
     */
    JsonObject data;

    @Override
    public void changeData(JsonObject data) {
        this.data = data;   // the stand-in reads it on every request
    }

    /** Taps row i; checks the started web view's extras and that it shows the title and loads the url. */
    void tapOpensWebView(MainActivity main, RecyclerView list, int i, String title, String url) {
        row(list, i).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(webviewAct.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        assertEquals(title, next.getStringExtra("title"));
        webviewAct web = Robolectric.buildActivity(webviewAct.class, next).setup().get();
        // The title is shown with FaNum's Persian digits, while the extra keeps the string as
        // passed.
        assertEquals(FaNum.toPersianDigits(title), web.titleView.getText().toString());
        // The webview must load exactly the url from the extra.
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message is read as the third child of the dialog's content root, so this depends on
        // that layout's child order.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The text is returned so the caller can compare it with the expected message.
        return ((TextView) root.getChildAt(2)).getText().toString();
    }

    @Test
    public void detailedCardsListSentPastExamsAndOpenTheirLink() throws Exception {
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        examResultFragment f = (examResultFragment) openTile(main, 2);
        idleUntil(() -> f.resultsRecycler.getVisibility() == View.VISIBLE);
        assertEquals(2, f.resultsRecycler.getAdapter().getItemCount());   // 104 and 106
        TextView title = row(f.resultsRecycler, 1).findViewById(R.id.item_exam_result_title);
        // Row 1 is stage 4 and row 0 stage 5, which pins the order of the two cards.
        assertEquals("آزمون آزمایشی مرحله ۴", title.getText().toString());
        tapOpensWebView(main, f.resultsRecycler, 0, "آزمون آزمایشی مرحله ۵", server.backendUrl() + "/pages/card-104-1.html");
    }

    @Test
    public void trapCardsListOnlyRowsWithTrapLink() throws Exception {
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        trapExamFragment f = (trapExamFragment) openTile(main, 3);
        idleUntil(() -> f.resultList.getVisibility() == View.VISIBLE);
        assertEquals(1, f.resultList.getAdapter().getItemCount());   // 106 has link_trap ""
        tapOpensWebView(main, f.resultList, 0, "آزمون آزمایشی مرحله ۵", server.backendUrl() + "/pages/trap-104-1.html");
    }

    @Test
    public void failureOffersRetryAndRefreshMeetsStoped() throws Exception {
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        // The portal URL is saved before server_url is broken, so the retry can restore it.
        String portal = server.portalUrl();
        // A path the server does not serve makes the card request fail.
        application.settings().edit().putString("server_url", server.backendUrl() + "/missing.php").commit();
        examResultFragment f = (examResultFragment) openTile(main, 2);
        idleUntil(() -> f.networkRetryButton.getVisibility() == View.VISIBLE);
        assertEquals("ارتباط با سرور برقرار نمی باشد.", f.networkText.getText().toString());
        // On failure the list is hidden and the retry button shown.
        assertEquals(View.GONE, f.resultsRecycler.getVisibility());

        application.settings().edit().putString("server_url", portal).commit();
        // The retry re-reads server_url, now restored, and loads the two cards.
        f.networkRetryButton.performClick();
        idleUntil(() -> f.resultsRecycler.getVisibility() == View.VISIBLE);
        assertEquals(2, f.resultsRecycler.getAdapter().getItemCount());

        data.addProperty("min_version_code", 4);   // the app sends version_code 3
        Toolbar toolbar = f.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The version refusal on refresh is shown as a dialog, not a toast.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("لطفا نرم افزار را به روزرسانی کنید", dialogMessage());
    }

    @Test
    public void bothListsSayEmptyWithoutCards() throws Exception {
        MainActivity main = loginAndStartMain(CODE_3, PASSWORD_3).get();
        examResultFragment f = (examResultFragment) openTile(main, 2);
        idleUntil(() -> f.networkText.getVisibility() == View.VISIBLE);
        assertEquals("در حال حاضر، کارنامه ای برای نمایش وجود ندارد", f.networkText.getText().toString());
        // With no cards there is nothing to retry, so the button stays INVISIBLE, unlike the
        // failure case.
        assertEquals(View.INVISIBLE, f.networkRetryButton.getVisibility());
        // Back returns to the tile list before tile 3 is opened.
        main.onBackPressed();
        trapExamFragment t = (trapExamFragment) openTile(main, 3);
        idleUntil(() -> t.networkText.getVisibility() == View.VISIBLE);
        assertEquals("در حال حاضر، کارنامه ای برای نمایش وجود ندارد", t.networkText.getText().toString());
    }
}
