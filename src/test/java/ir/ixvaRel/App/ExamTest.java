/*
 * Drives the online exam screens under Robolectric against the test server. Each test logs in,
 * opens the exam list from the services tab, and follows taps into QuestionsActivity, the question
 * fragment or the quick result screen. Static helpers find rows, read texts and wait on the main
 * looper until a view state appears. They also start, finish and bring back activities in the
 * order Android would. Server traffic is checked through server.requestLog() by counting requests
 * with a query marker before and after an action. The JSON held in data is shared with the server,
 * so editing it mid-test changes later answers.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import ir.ixvaRel.App.ExamQuickResult.ExamQuickResult;
import ir.ixvaRel.App.Login.LoginActivity;
import ir.ixvaRel.App.OnlineExam.OnlineExamFragment;
import ir.ixvaRel.App.Questions.QuestionsActivity;
import ir.ixvaRel.App.Questions.questionfragmentitemFragment;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online exam list, taking an exam, quick result: from the services tile on. */
public class ExamTest extends AppTestBase {

    /**
     * Held by reference from changeData, so addProperty on it inside a test reaches the server's
     * next answer, as examListEmptyFailureRetryAndStoped relies on.
     */
    JsonObject data;

    @Override
    public void changeData(JsonObject data) {
        this.data = data;   // the stand-in reads it per request: raising min_version_code later gives STOPED
    }

    /** Services tab → «آزمون آنلاین» tile → the exam list, once its request is answered. */
    static OnlineExamFragment openExams(MainActivity main) throws InterruptedException {
        // Tile 0 of the services tab; the cast fails if openTile shows any other fragment there.
        OnlineExamFragment list = (OnlineExamFragment) openTile(main, 0);
        waitList(list);
        return list;
    }

    static void waitList(OnlineExamFragment list) throws InterruptedException {
        // Loading ends either when the network layout hides (list shown) or when its message shows
        // (empty list or error); waiting only for the list would never end on the empty and
        // failure cases.
        idleUntil(() -> list.networkLayout.getVisibility() == View.GONE || list.networkText.getVisibility() == View.VISIBLE);
    }

    /**
     * The cast assumes id names a TextView somewhere under v.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static RadioButton option(QuestionsActivity q, int question, int option) {
        // Maps option numbers 1 to 4 onto the four radio ids, so option 1 reads ids[0]; a number
        // outside 1..4 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.question_one, R.id.question_two, R.id.question_three, R.id.question_four};
        return row(q.questionsRecycler, question).findViewById(ids[option - 1]);
    }

    /** The option checked on each question row, 0 for none. */
    static String checked(QuestionsActivity q) {
        StringBuilder s = new StringBuilder();
        // One digit per question. For example, "20400000" means question 1 has option 2, question
        // 3 has option 4 and the other six have none. If two options were checked, the higher one
        // would win because c is overwritten.
        for (int i = 0; i < q.questions.size(); i++) {
            int c = 0;
            for (int o = 1; o <= 4; o++) if (option(q, i, o).isChecked()) c = o;
            s.append(c);
        }
        return s.toString();
    }

    /** QuestionsActivity started over MainActivity as the nav action's intent does; MainActivity stops. */
    static ActivityController<QuestionsActivity> start(ActivityController<MainActivity> main, Intent intent) {
        // Pausing before building the new activity and stopping after matches the lifecycle order
        // when one activity starts over another.
        main.pause();
        ActivityController<QuestionsActivity> q = Robolectric.buildActivity(QuestionsActivity.class, intent).setup();
        main.stop();
        return q;
    }

    /** Back from a finishing QuestionsActivity: MainActivity comes back, then the other is destroyed. */
    static void back(ActivityController<QuestionsActivity> q, ActivityController<MainActivity> main) {
        // Guards that the activity finished itself, by back press or send, before its lifecycle is
        // run down here.
        assertTrue(q.get().isFinishing());
        q.pause();
        // With main null, only the finishing activity is torn down and MainActivity stays stopped.
        if (main != null) main.restart().resume();
        q.stop().destroy();
    }

    /** Send, confirmed: nothing goes out before the confirmation. */
    void send(QuestionsActivity q) throws InterruptedException {
        // Counts send requests so far; the same count after idling with the dialog still open
        // proves the button click alone sends nothing.
        long sent = server.requestLog().stream().filter(l -> l.contains("send_answers_exam_id")).count();
        q.sendButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        idle();
        assertEquals(sent, server.requestLog().stream().filter(l -> l.contains("send_answers_exam_id")).count());
        // Only the positive button sends; the wait ends once the activity finishes after the
        // server's answer.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(q::isFinishing);
    }

    static QuestionsActivity loaded(ActivityController<QuestionsActivity> c) throws InterruptedException {
        QuestionsActivity q = c.get();
        // The coordinator layout turns visible only once questions load, so this wait suits only
        // exams that open; refused ids finish the activity instead.
        idleUntil(() -> q.coordinatorLayout.getVisibility() == View.VISIBLE);
        return q;
    }

    /** The exam's row tapped on the list: the intent the nav action started. */
    static Intent tap(MainActivity main, OnlineExamFragment list, int i) {
        row(list.examList, i).performClick();
        idle();
        // The nav action starts QuestionsActivity through MainActivity, so the intent is read from
        // MainActivity's shadow rather than built by the test.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for the n-th autosave post and its answer (loopj queues onStart before it sends). */
    void autosaved(QuestionsActivity q, int n) throws InterruptedException {
        // Counts POSTs carrying clipboard_update=1; n is cumulative, so the second save waits for
        // a count of 2.
        idleUntil(() -> server.requestLog().stream().filter(l -> l.startsWith("POST") && l.contains("clipboard_update=1")).count() == n);
        // Then waits for the response to swap the progress for the status text; the request count
        // can be reached before the answer is handled.
        idleUntil(() -> q.autosaveProgress.getVisibility() == View.INVISIBLE && q.autosaveText.getVisibility() == View.VISIBLE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void tick() {
        // Advances the main looper's clock by one minute, so the countdown's per-minute update
        // runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** The first view under v that matches, depth first. */
    static View find(View v, Predicate<View> p) {
        // Tests the view itself before its children, so a matching parent wins over a matching
        // child; returns null when nothing matches.
        if (p.test(v)) return v;
        // The loop condition doubles as the ViewGroup check, so leaf views run no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void examListShowsEveryExamAndActsOnTaps() throws Exception {
        ActivityController<MainActivity> c = loginAndStartMain(CODE_1, PASSWORD_1);
        MainActivity main = c.get();
        OnlineExamFragment list = openExams(main);
        // The account behind CODE_1 sees seven exams on the test server.
        assertEquals(7, list.examList.getAdapter().getItemCount());
        String[] status = {"در انتظار شروع آزمون", "درحال برگزاری", "شرکت کردید", "درحال برگزاری",
                "مشاهده کارنامه", "پایان مهلت آزمون", "مشاهده کارنامه"};
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // object but shares the state of the same resource.
        Object green = ContextCompat.getDrawable(main, R.drawable.round_category_green).getConstantState();
        for (int i = 0; i < 7; i++) {
            View r = row(list.examList, i);
            assertEquals(status[i], text(r, R.id.online_exam_status));
            // Only rows 1 and 3, the in-progress ones, carry the green background.
            assertEquals(i == 1 || i == 3, r.findViewById(R.id.online_exam_status).getBackground().getConstantState() == green);
        }
        // one row high, scrolled a row at a time: rows take the views of rows gone by, and only
        // the in-progress ones are green
        RecyclerView rv = list.examList;
        // Shrinking the recycler to one row's height forces holders to be reused. Twelve half-row
        // steps scroll six rows, through the whole list. Each visible child is checked by its
        // adapter position, so a reused holder that kept its green background would fail.
        int h = rv.getChildAt(0).getHeight();
        layOut(rv, h);
        for (int step = 0; step < 12; step++) {
            rv.scrollBy(0, h / 2);
            for (int k = 0; k < rv.getChildCount(); k++) {
                int i = rv.getChildAdapterPosition(rv.getChildAt(k));
                assertEquals(i == 1 || i == 3, rv.getChildAt(k).findViewById(R.id.online_exam_status).getBackground().getConstantState() == green);
            }
        }
        // 104 started 3 days (4320 min) before the stand-in started, 120 min long; Persian digits
        View r = row(list.examList, 4);
        assertEquals("آزمون آزمایشی مرحله ۵", text(r, R.id.online_exam_title));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd - HH:mm");
        // The expected start is recomputed from now; the server fixed its times when it started a
        // little earlier, so up to two extra minutes back are tried.
        Instant start = Instant.now().minus(Duration.ofMinutes(4320));
        String a = text(r, R.id.online_exam_start_time), b = text(r, R.id.online_exam_end_time);
        boolean match = false;
        // For example, if a minute boundary fell between the server's start and now, back=1 is the
        // candidate that matches.
        for (int back = 0; back < 3; back++) {
            Instant s = start.minus(Duration.ofMinutes(back));
            // Both texts are formatted in Asia/Tehran and must match the same candidate, with the
            // end being that start plus 120 minutes.
            match |= a.equals(FaNum.toPersianDigits("آغاز آزمون:  " + f.format(s.atZone(ZoneId.of("Asia/Tehran")))))
                    && b.equals(FaNum.toPersianDigits("پایان آزمون:  " + f.format(s.plus(Duration.ofMinutes(120)).atZone(ZoneId.of("Asia/Tehran")))));
        }
        assertTrue(a + " / " + b, match);

        // Rows 0, 5 and 2 only toast and open nothing; row 1 is the one tapped that navigates.
        row(list.examList, 0).performClick();
        assertEquals("آزمون هنوز شروع نشده است", toast());
        row(list.examList, 5).performClick();
        assertEquals("مهلت شرکت در آزمون به پایان رسیده است", toast());
        row(list.examList, 2).performClick();
        assertEquals("شما قبلا در آزمون شرکت کردید", toast());
        // The intent's extras carry the exam id and title to QuestionsActivity.
        Intent next = tap(main, list, 1);
        assertEquals(QuestionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("exam_id"));
        assertEquals("آزمون آنلاین ریاضی و ادبیات", next.getStringExtra("exam_title"));

        // refresh menu: loading state, a new request, the list again
        int before = (int) server.requestLog().stream().filter(l -> l.contains("get_allowed_exams=1")).count();
        ((Toolbar) list.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Checked straight after the menu action, before idling: the shimmer shows and the list
        // hides synchronously.
        assertEquals(View.VISIBLE, list.shimmerLayout.getVisibility());
        assertEquals(View.GONE, list.examList.getVisibility());
        waitList(list);
        assertEquals(View.VISIBLE, list.examList.getVisibility());
        // Exactly one more list request, so a refresh loads once.
        assertEquals(before + 1, server.requestLog().stream().filter(l -> l.contains("get_allowed_exams=1")).count());
        assertEquals(7, list.examList.getAdapter().getItemCount());
    }

    @Test
    public void examListEmptyFailureRetryAndStoped() throws Exception {
        // CODE_3's account has no exams, so the list shows the empty message with the retry button
        // hidden.
        MainActivity main = loginAndStartMain(CODE_3, PASSWORD_3).get();
        OnlineExamFragment list = openExams(main);
        String empty = "در حال حاضر، هیچ آزمون آنلاینی به شما اختصاص نیافته است";
        assertEquals(empty, list.networkText.getText().toString());
        assertEquals(View.INVISIBLE, list.networkButton.getVisibility());

        String url = application.getServerUrl();
        // Pointing the server URL at a missing page makes the refresh fail; commit writes
        // synchronously, so the very next request reads it.
        application.settings().edit().putString("server_url", server.backendUrl() + "/gone.php").commit();
        ((Toolbar) list.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        idleUntil(() -> list.networkButton.getVisibility() == View.VISIBLE);
        assertEquals("ارتباط با سرور برقرار نمی باشد.", list.networkText.getText().toString());
        // Restored before the retry, so the retry succeeds and returns to the empty message.
        application.settings().edit().putString("server_url", url).commit();
        list.networkButton.performClick();
        // The retry shows the shimmer at once, before its request is answered.
        assertEquals(View.VISIBLE, list.shimmerLayout.getVisibility());
        idleUntil(() -> list.networkText.getText().toString().equals(empty));

        // Raising min_version_code makes the next refresh answer with the stopped state. The list
        // then shows a dialog, whose text is found by a depth-first search of its decor view.
        data.addProperty("min_version_code", 4);
        ((Toolbar) list.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("لطفا نرم افزار را به روزرسانی کنید")) != null);
    }

    @Test
    public void takingAnExamAutosavesAndSendReloadsTheList() throws Exception {
        ActivityController<MainActivity> mc = loginAndStartMain(CODE_1, PASSWORD_1);
        MainActivity main = mc.get();
        OnlineExamFragment list = openExams(main);
        Intent intent = tap(main, list, 1);
        // Started over MainActivity so that back(ac, mc) can later bring the list host back.
        ActivityController<QuestionsActivity> qc = start(mc, intent);
        QuestionsActivity q = loaded(qc);
        assertEquals("آزمون آنلاین ریاضی و ادبیات", q.titleText.getText().toString());
        assertTrue(q.timeText.getText().toString().matches("۸[۸۹] دقیقه"));   // 90 min after the stand-in's start
        // Not red with this much time left; the red case is checked in
        // countdownRedReadOnlyAndSendAlreadyHeldIsDup.
        assertTrue(q.timeText.getCurrentTextColor() != ContextCompat.getColor(q, R.color.red));
        assertEquals("20400000", checked(q));      // saved "2 4" on the server
        assertEquals("سوال ۵", text(row(q.questionsRecycler, 4), R.id.question_title));

        option(q, 4, 3).performClick();             // choose
        autosaved(q, 1);
        // keyValue keeps one character per question, with a space for unanswered. So "2 4 3   " is
        // question 1 option 2, question 3 option 4 and question 5 option 3, eight characters in
        // all.
        assertEquals("2 4 3   ", q.keyValue);
        assertEquals("ذخیره خودکار انجام شد", q.autosaveText.getText().toString());
        assertEquals(View.VISIBLE, q.autosaveImage.getVisibility());
        option(q, 0, 2).performClick();             // the chosen one again: cleared
        autosaved(q, 2);
        // Clearing puts the space back, so the string stays eight characters long.
        assertEquals("  4 3   ", q.keyValue);
        assertEquals("00403000", checked(q));

        // the fast scroller's bubble names the question dragged to
        q.fastScroller.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The scroller is laid out by hand at 100 by 800 so touch coordinates map onto its height.
        // A touch at y 790, near the bottom, picks the last of eight questions.
        q.fastScroller.layout(0, 0, 100, 800);
        long t = SystemClock.uptimeMillis();
        q.fastScroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 790, 0));
        assertEquals(View.VISIBLE, q.fastScroller.getBubble().getVisibility());
        assertEquals("۸", q.fastScroller.getBubble().getText().toString());

        // font size: the dialog resizes the questions and keeps the choice
        q.fontSizeButton.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) find(d.getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(3);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Picker value 3 should give 24sp text; the expected pixel size comes from applyDimension
        // on the display metrics.
        float sp24 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, q.getResources().getDisplayMetrics());
        assertEquals(sp24, ((TextView) row(q.questionsRecycler, 0).findViewById(R.id.questions_content)).getTextSize(), 0.01);
        // The picker value itself, not the pixel size, is kept in the utils preferences.
        assertEquals(3, q.getSharedPreferences("utils", 0).getInt("font_size", -1));

        q.onBackPressed();                           // leave; reopening shows what the server kept, at the kept size
        // MainActivity stays stopped while a fresh QuestionsActivity is built directly from the
        // same intent.
        back(qc, null);
        ActivityController<QuestionsActivity> ac = Robolectric.buildActivity(QuestionsActivity.class, intent).setup();
        QuestionsActivity again = loaded(ac);
        // The answers come back from the server's autosave, not from the previous instance.
        assertEquals("00403000", checked(again));
        assertEquals(sp24, ((TextView) row(again.questionsRecycler, 0).findViewById(R.id.questions_content)).getTextSize(), 0.01);

        // send: confirm, OK, back; the list comes back reloaded with the new status
        send(again);
        assertEquals("پاسخنامه با موفقیت ارسال شد.", toast());
        // Bringing MainActivity back makes the list reload, and exam 102 then shows the same
        // status as row 2 in the first test.
        back(ac, mc);
        waitList(list);
        assertEquals("شرکت کردید", text(row(list.examList, 1), R.id.online_exam_status));
    }

    @Test
    public void countdownRedReadOnlyAndSendAlreadyHeldIsDup() throws Exception {
        ActivityController<MainActivity> mc = loginAndStartMain(CODE_1, PASSWORD_1);
        MainActivity main = mc.get();
        OnlineExamFragment list = openExams(main);
        Intent intent = tap(main, list, 3);                   // 107: ends 8 min after the stand-in's start
        ActivityController<QuestionsActivity> ac = start(mc, intent);
        QuestionsActivity a = loaded(ac);
        // A second instance of the same exam is opened before the first one sends; it later tries
        // saving and sending after the exam was sent.
        QuestionsActivity b = loaded(Robolectric.buildActivity(QuestionsActivity.class, intent).setup());
        // The count depends on how long has passed since the server started, hence 7 or 6 whole
        // minutes.
        int left = a.remainingMinutes;
        assertTrue(left == 7 || left == 6);
        assertEquals(FaNum.toPersianDigits(left + " دقیقه"), a.timeText.getText().toString());
        // Red because only a few minutes remain.
        assertEquals(ContextCompat.getColor(a, R.color.red), a.timeText.getCurrentTextColor());
        // One minute of looper time lowers the shown count by exactly one.
        tick();
        assertEquals(FaNum.toPersianDigits(left - 1 + " دقیقه"), a.timeText.getText().toString());

        send(a);
        assertEquals("پاسخنامه با موفقیت ارسال شد.", toast());
        back(ac, null);

        option(b, 0, 1).performClick();                     // the server holds the sent answers now
        autosaved(b, 1);
        // The autosave error text shows instead of the success text.
        assertEquals("مشکل در ذخیره خودکار !", b.autosaveText.getText().toString());

        // Ticking remainingMinutes times reaches zero. One more tick ends the time, which makes
        // the adapter read-only and disables the options.
        for (int m = b.remainingMinutes; m > 0; m--) tick();
        assertEquals("۰ دقیقه", b.timeText.getText().toString());
        tick();
        assertEquals("زمان شما به پایان رسید! پاسخنامه را ارسال کنید.", b.autosaveText.getText().toString());
        assertFalse(option(b, 1, 1).isEnabled());
        b.adapter.setReadOnly(false);                      // and back: the options take answers again
        assertTrue(option(b, 1, 1).isEnabled());

        // Sending after the first instance has sent gets the server's already-taken refusal.
        send(b);
        assertEquals("شما قبلا در این آزمون شرکت کرده اید.", toast());
    }

    @Test
    public void openingGivesServerRefusalsAndLoginGate() throws Exception {
        ActivityController<MainActivity> mc = loginAndStartMain(CODE_1, PASSWORD_1);
        MainActivity main = mc.get();
        Intent intent = tap(main, openExams(main), 1);
        // Four ids the server refuses or does not know. Each one finishes the activity with its
        // own toast, and the assertion message names the id on a mismatch.
        String[][] cases = {{"101", "آزمون هنوز شروع نشده است"}, {"105", "زمان شرکت در آزمون به پایان رسیده است"},
                {"103", "شما قبلا در این آزمون شرکت کرده اید"}, {"999", "بارگذاری سوالات با خطا مواجه شده است"}};
        for (String[] c : cases) {
            QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class,
                    new Intent(intent).putExtra("exam_id", c[0])).setup().get();
            idleUntil(q::isFinishing);
            assertEquals(c[0], c[1], toast());
        }

        // After the stored login_key changes, opening QuestionsActivity starts LoginActivity
        // instead of the exam.
        main.getSharedPreferences("user", 0).edit().putString("login_key", "other device").commit();
        QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Hosts the questions fragment in a plain activity's content view, with the extras
     * QuestionsActivity gets passed as arguments. commitNow attaches it before returning, so its
     * views exist for the caller.
     */
    static questionfragmentitemFragment addQuestions(AppCompatActivity host, String examId) {
        questionfragmentitemFragment f = new questionfragmentitemFragment();
        Bundle args = new Bundle();
        args.putString("exam_id", examId);
        args.putString("exam_title", "آزمون");
        f.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /** The questions as a fragment: an answer replaces the kept one; a refusal after leaving finds no activity. */
    @Test
    public void questionFragmentAutosavesAndOutlivesLeavingBeforeTheAnswer() throws Exception {
        loginAndStartMain(CODE_1, PASSWORD_1);
        // A bare AppCompatActivity host, so no QuestionsActivity code takes part.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        questionfragmentitemFragment f = addQuestions(host, "102");
        idleUntil(() -> f.recyclerView.getVisibility() == View.VISIBLE);
        row(f.recyclerView, 4).findViewById(R.id.question_three).performClick();
        idleUntil(() -> f.autosaveProgress.getVisibility() == View.INVISIBLE && f.autosaveText.getVisibility() == View.VISIBLE);
        // The fragment keeps the same eight-character answer string as the activity.
        assertEquals("2 4 3   ", f.answers);
        assertEquals("ذخیره خودکار انجام شد", f.autosaveText.getText().toString());

        questionfragmentitemFragment early = addQuestions(host, "101");      // not started yet
        // Removed before exam 101's refusal arrives; the refusal still toasts but has no activity
        // to finish, so the host lives on.
        host.getSupportFragmentManager().beginTransaction().remove(early).commitNow();
        idleUntil(() -> "آزمون هنوز شروع نشده است".equals(toast()));
        assertFalse(host.isFinishing());
    }

    @Test
    public void quickResultScoresEachSubjectAndNokeys() throws Exception {
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();
        OnlineExamFragment list = openExams(main);
        // The tap opens the quick result screen in the nav host.
        row(list.examList, 4).performClick();                // 104: «مشاهده کارنامه»
        ExamQuickResult r = (ExamQuickResult) shown(main, R.id.my_nav_host_fragment2);
        idleUntil(() -> r.resultsRecycler.getVisibility() == View.VISIBLE);
        assertEquals("آزمون آزمایشی مرحله ۵", r.titleView.getText().toString());
        // A header row, then one row per subject, with score and percent in Persian digits.
        String[][] rows = {{"عنوان درس", "نمره", "درصد"}, {"ریاضی", "۸", "۶۷"}, {"ادبیات فارسی", "۹", "۷۵"}};
        assertEquals(3, r.resultsRecycler.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View v = row(r.resultsRecycler, i);
            assertEquals(rows[i][0], text(v, R.id.quick_result_item_title));
            assertEquals(rows[i][1], text(v, R.id.quick_result_score));
            assertEquals(rows[i][2], text(v, R.id.quick_result_percent));
        }

        // Back shows a new list instance in the nav host, which loads again.
        r.backButton.performClick();
        OnlineExamFragment back = (OnlineExamFragment) shown(main, R.id.my_nav_host_fragment2);
        waitList(back);
        // Row 6 was sent but has no keys, so only a toast follows.
        row(back.examList, 6).performClick();                // 106: sent, no keys
        idleUntil(() -> "کلید آزمون بارگزاری نشده است".equals(toast()));
    }
}
