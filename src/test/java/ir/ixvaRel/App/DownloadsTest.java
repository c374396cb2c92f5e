/*
 * Drives the downloads screen, reached from the services tab, against a StubServer. Covers listing
 * and row states, downloading to a .temp file, opening through FileProvider, pause and Range
 * resume, and storage-permission denial. Each test logs in as CODE_1 through loginCode1, opens the
 * screen with openDownloads and reads rows through ViewHolder helpers. changeData keeps the parsed
 * server JSON, so a test can change what later requests get. Brake, installed as the JDK
 * ResponseCache, stalls the pack.zip stream at chosen byte counts, so mid-download states can be
 * seen. tearDown removes Brake and destroys the activity.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;

import ir.ixvaRel.App.Download.DownloadItemFragment;
import ir.ixvaRel.App.Download.MyDownloadItemRecyclerViewAdapter.ViewHolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The downloads screen reached from the services tile, against the server stand-in. */
public class DownloadsTest extends AppTestBase {

    /**
     * Adapter positions of the four files in the server's downloads list.
     */
    static final int GUIDE = 0, PACK = 1, WAV = 2, ANSWERS = 3;
    JsonObject data;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Override
    public void changeData(JsonObject data) {
        // Keeps the live JsonObject the server was started with; the empty-list and
        // minimum-version checks depend on later changes to it showing up in the server's answers.
        this.data = data;
    }

    /** Stops the screens, so no screen of this test still answers the EventBus in the next one. */
    @After
    public void tearDown() {
        // The default ResponseCache is static, so a Brake left installed would route later tests'
        // HTTP through it.
        ResponseCache.setDefault(null);
        // Only tests that got as far as loginCode1 have a controller.
        if (controller != null) controller.pause().stop().destroy();
    }

    void grant() {
        // Without these grants, opening the screen starts Dexter's permission activity, which
        // denyAll relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void loginCode1() throws Exception {
        controller = loginAndStartMain(CODE_1, PASSWORD_1);
        main = controller.get();
        ((ViewGroup) main.bottomNavigation).getChildAt(1).performClick();
    }

    /** Taps the downloads tile and returns the screen once its list request was answered. */
    DownloadItemFragment openDownloads() throws Exception {
        // Tile 1 of the services grid; the cast fails if that tile leads to another screen.
        DownloadItemFragment d = (DownloadItemFragment) openTile(main, 1);
        // Three outcomes end the wait: the list, the network or empty message, or a dialog such as
        // the update prompt.
        idleUntil(() -> d.recyclerView.getVisibility() == View.VISIBLE || d.networkText.getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() != null);
        return d;
    }

    static ViewHolder row(DownloadItemFragment d, int i) {
        // AppTestBase's row lays the list out tall first, so the holder exists before the cast.
        return (ViewHolder) d.recyclerView.getChildViewHolder(row(d.recyclerView, i));
    }

    static File downloaded(DownloadItemFragment d, int i, String suffix) {
        // Mirrors where the app saves: the public Downloads folder plus the item's saving name,
        // with ".temp" naming the partial file.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                d.downloads.get(i).getSavingName() + suffix);
    }

    static byte[] fromServer(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With caches off, HttpURLConnection skips the ResponseCache, so the reference bytes are
        // never braked or counted.
        c.setUseCaches(false);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void tileListsFilesAndDownloadedFileOpensThroughFileProvider() throws Exception {
        grant();
        loginCode1();
        DownloadItemFragment d = openDownloads();
        assertEquals(4, d.recyclerView.getAdapter().getItemCount());
        ViewHolder guide = row(d, GUIDE);
        // Rows are numbered from one, in Persian digits.
        assertEquals("۱", text(guide.numberView));
        assertEquals("راهنمای شرکت در آزمون آنلاین", text(guide.titleView));
        assertEquals(View.VISIBLE, guide.downloadButton.getVisibility());
        File file = downloaded(d, GUIDE, ""), temp = downloaded(d, GUIDE, ".temp");
        assertFalse(file.exists());

        guide.downloadButton.performClick();
        // The pause button replaces the download button as soon as the tap is made, before any
        // byte arrives.
        assertEquals(View.VISIBLE, guide.pauseButton.getVisibility());
        idleUntil(() -> row(d, GUIDE).openButton.getVisibility() == View.VISIBLE);
        guide = row(d, GUIDE);
        assertEquals(View.GONE, guide.downloadButton.getVisibility());
        // On completion only the final file remains; the .temp is gone.
        assertFalse(temp.exists());
        byte[] bytes = fromServer(d.downloads.get(GUIDE).getUrl());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // requestLog holds one "METHOD path" entry per request; the resume check below also
        // expects the Range header in that entry.
        assertTrue(server.requestLog().contains("GET /files/guide.pdf"));

        // Robolectric's external storage root is not the public Downloads folder's parent as on a
        // device (FileProvider's external-path resolves against the root): align them.
        ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().toPath());

        // No app for PDFs: the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves, and the app
        // answers that with this toast and no started activity.
        guide.openButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("نرم افزاری برای بازکردن فایل پیدا نشد!"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A PDF viewer: it gets the provider's URI of the file, its MIME type and read permission.
        ComponentName viewer = new ComponentName("org.pdf.viewer", "org.pdf.viewer.View");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        // The VIEW action, the default category and the PDF type together are what let the app's
        // open intent resolve to this viewer.
        shadowOf(pm).addIntentFilterForActivity(viewer, filter);
        guide.openButton.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI from the ir.ixvaRel.App.provider authority rather than a
        // file path, so it needs the read grant to open it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals(FileProvider.getUriForFile(main, "ir.ixvaRel.App.provider", file), uri);
        // Reading through the ContentResolver proves that the URI maps back to the downloaded
        // bytes.
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void failureRetryRowStatesEmptyAndStopped() throws Exception {
        grant();
        loginCode1();
        // Pointing the portal URL at a path the StubServer does not serve as the portal makes the
        // list request fail.
        application.settings().edit().putString("server_url", server.backendUrl() + "/rest/gone.php").commit();
        DownloadItemFragment d = openDownloads();
        assertEquals("ارتباط با سرور برقرار نمی باشد.", text(d.networkText));
        assertEquals(View.VISIBLE, d.networkRetryButton.getVisibility());

        // Restoring the URL before the retry shows that the retry reads the setting again.
        application.settings().edit().putString("server_url", server.portalUrl()).commit();
        d.networkRetryButton.performClick();
        idleUntil(() -> d.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(4, d.recyclerView.getAdapter().getItemCount());
        ViewHolder guide = row(d, GUIDE), pack = row(d, PACK), wav = row(d, WAV), answers = row(d, ANSWERS);
        // The size text picks kilobytes or megabytes by magnitude and ends with a space.
        assertEquals("حجم فایل: ۳۶ کیلوبایت ", text(guide.sizeView));
        assertEquals("حجم فایل: ۱ مگابایت ", text(pack.sizeView));
        assertEquals("۲", text(pack.numberView));
        // The end date arrives as yyyy/mm/dd and is shown after the deadline label with its digits
        // converted.
        String end = d.downloads.get(PACK).getEndDate();
        assertTrue(end.matches("\\d{4}/\\d\\d/\\d\\d"));
        assertEquals("آخرین مهلت دانلود: " + FaNum.toPersianDigits(end), text(pack.dateView));
        // The pack is within its deadline, so it has no status line and offers the download
        // button.
        assertEquals(View.GONE, pack.statusView.getVisibility());
        assertEquals(View.VISIBLE, pack.downloadButton.getVisibility());
        // The wav's deadline has passed and answers is inactive: each shows a status text in place
        // of the download button.
        assertEquals("مهلت دانلود به اتمام رسیده است!", text(wav.statusView));
        assertEquals(View.VISIBLE, wav.statusView.getVisibility());
        assertEquals(View.GONE, wav.downloadButton.getVisibility());
        assertEquals("فایل فعال نمی باشد!", text(answers.statusView));
        assertEquals(View.GONE, answers.downloadButton.getVisibility());

        // Reopened with nothing to download: the message without retry.
        main.onBackPressed();
        // The list is replaced in the same JsonObject the server answers from, so the next load
        // gets no files.
        data.add("downloads", new JsonArray());
        DownloadItemFragment empty = openDownloads();
        assertEquals("در حال حاضر، هیچ فایلی برای دانلود وجود ندارد", text(empty.networkText));
        // INVISIBLE, not GONE: retry is hidden but keeps its place in the layout.
        assertEquals(View.INVISIBLE, empty.networkRetryButton.getVisibility());

        // Reopened with the app below the minimum version: the update dialog.
        main.onBackPressed();
        // A minimum version of 4 puts this build below it, as the update dialog that follows
        // shows.
        data.addProperty("min_version_code", 4);
        openDownloads();
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(dialog).contains("لطفا نرم افزار را به روزرسانی کنید"));
    }

    /**
     * Joins the text of every TextView in the tree, depth first, one per line; other leaf views
     * add nothing.
     */
    static String texts(View v) {
        if (v instanceof TextView) return text((TextView) v) + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Holds the app's reading of pack.zip at each mark (bytes read) until the test lets it go on, so
     * the test sees the download in the middle. A JDK hook: HttpURLConnection copies what it reads
     * into the ResponseCache's CacheRequest.
     */
    static class Brake extends ResponseCache {
        /**
         * The download thread reads these while the test thread replaces them, hence volatile;
         * next is the index of the first mark not yet reached.
         */
        volatile long[] marks = {};
        volatile int next;
        /**
         * reached tells the test that a mark was hit; go lets the parked download thread continue,
         * one permit per mark.
         */
        final Semaphore reached = new Semaphore(0), go = new Semaphore(0);

        /** Marks for the next requests (each counts its own bytes). */
        void set(long... marks) {
            // set() with no marks turns braking off for the next requests.
            next = 0;
            this.marks = marks;
        }

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            // Always a miss, so nothing is ever served from this cache.
            return null;
        }

        @Override
        public CacheRequest put(URI uri, URLConnection conn) {
            // Only pack.zip is braked; returning null means other responses are not copied here at
            // all.
            if (!uri.getPath().equals("/files/pack.zip")) return null;
            return new CacheRequest() {
                // Counted per response: after a resume from 800,000 bytes, a mark of 200,000 fires
                // after 200,000 more bytes, not at once.
                long seen;

                @Override
                public OutputStream getBody() {
                    return new OutputStream() {
                        @Override
                        public void write(int b) {
                            // Single-byte writes go through the bulk path, so each byte is counted
                            // exactly once.
                            write(new byte[1], 0, 1);
                        }

                        @Override
                        public void write(byte[] b, int off, int len) {
                            seen += len;
                            // At most one mark fires per write; a chunk that passes two marks
                            // fires the second on the next write.
                            if (next < marks.length && seen >= marks[next]) {
                                next++;
                                reached.release();
                                // This parks the app's download thread, not the test thread, until
                                // the test releases go.
                                go.acquireUninterruptibly();
                            }
                        }
                    };
                }

                @Override
                public void abort() {
                }
            };
        }

        /**
         * Keeps idling the main looper while it waits, so progress posted before the mark is
         * delivered; it fails after 15 seconds.
         */
        void awaitMark() throws Exception {
            long end = System.currentTimeMillis() + 15000;
            while (!reached.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                idle();
                assertTrue("mark not reached", System.currentTimeMillis() < end);
            }
            // A last idle drains what the download posted just before it blocked.
            idle();
        }
    }

    @Test
    public void pauseKeepsTempResumeCompletesAndLeavingPausesAll() throws Exception {
        Brake brake = new Brake();
        // The 300,000 mark is for checking the partial file, 700,000 and 1,000,000 for sampling
        // progress, and the pause is tapped while the stream is held at the last one.
        brake.set(300_000, 700_000, 1_000_000);
        ResponseCache.setDefault(brake);
        grant();
        loginCode1();
        DownloadItemFragment d = openDownloads();
        File file = downloaded(d, PACK, ""), temp = downloaded(d, PACK, ".temp");
        ViewHolder pack = row(d, PACK);
        pack.downloadButton.performClick();

        // Progress reports come at most every 100 ms; each mark is held longer than that.
        brake.awaitMark();
        assertEquals(View.VISIBLE, pack.progressBar.getVisibility());
        assertEquals(View.VISIBLE, pack.progressBar2.getVisibility());
        assertTrue(temp.length() > 0);
        assertFalse(file.exists());
        // The sleep lets a report interval pass, so the progress read at the next mark is a fresh
        // value.
        Thread.sleep(150);
        brake.go.release();
        brake.awaitMark();
        int first = pack.progressBar.getProgress();
        Thread.sleep(150);
        brake.go.release();
        brake.awaitMark();
        int second = pack.progressBar.getProgress();
        // Progress must rise strictly and stay below 100, because the file is not finished yet.
        assertTrue(first + " -> " + second, first > 0 && second > first && second < 100);

        pack.pauseButton.performClick();
        // The thread is released only after the pause, so it resumes into the paused state instead
        // of finishing the chunk as a running download.
        brake.go.release();
        int id = d.downloads.get(PACK).getPrdownloadId();
        assertEquals(Status.PAUSED, DownloadRequestQueue.getInstance().getStatus(id));
        long kept = temp.length();
        // The chunk that crossed 1,000,000 is held before the app receives it, so the kept length
        // lies between the last two marks.
        assertTrue(kept > 700_000 && kept < 1_000_000);
        assertFalse(file.exists());
        assertEquals(View.GONE, pack.pauseButton.getVisibility());
        assertEquals(View.VISIBLE, pack.downloadButton.getVisibility());
        assertEquals(View.VISIBLE, pack.littlePauseIcon.getVisibility());
        // A paused row shows the small pause badge where the number was.
        assertEquals(View.INVISIBLE, pack.numberView.getVisibility());

        // Download again: a Range request from the .temp's length, then the same bytes.
        brake.set();
        pack.downloadButton.performClick();
        idleUntil(() -> row(d, PACK).openButton.getVisibility() == View.VISIBLE);
        // kept is the .temp length at pause, so this entry proves the resume asked for exactly the
        // missing tail.
        assertTrue(server.requestLog().contains("GET /files/pack.zip Range=bytes=" + kept + "-"));
        assertArrayEquals(fromServer(d.downloads.get(PACK).getUrl()), Files.readAllBytes(file.toPath()));
        assertFalse(temp.exists());

        // Leaving the screen pauses the running download; its .temp stays.
        file.delete();
        // The 200,000 mark holds the new download, so the screen is left while bytes are still
        // being transferred.
        brake.set(200_000);
        main.onBackPressed();
        DownloadItemFragment again = openDownloads();
        // itemStates is static and outlives the recreated fragment.
        assertEquals(4, DownloadItemFragment.itemStates.size());   // one state per file, not per load
        File temp2 = downloaded(again, PACK, ".temp");
        row(again, PACK).downloadButton.performClick();
        brake.awaitMark();
        int running = again.downloads.get(PACK).getPrdownloadId();
        // Back is pressed while the download thread is parked and released only after that, so the
        // pause triggered by leaving is what stops the download.
        main.onBackPressed();
        idle();
        brake.go.release();
        assertTrue(shown(main, R.id.my_nav_host_fragment2) != again);
        assertEquals(Status.PAUSED, DownloadRequestQueue.getInstance().getStatus(running));
        assertTrue(temp2.length() > 0);
        assertFalse(file.exists());
    }

    @Test
    public void finishingDownloadLeavesTheRowItsViewNowShowsAsItWas() throws Exception {
        // Four extra copies of the inactive answers row make the list longer than the one-row
        // viewport, so scrolling recycles the guide's holder.
        JsonArray files = data.getAsJsonArray("downloads");
        for (int i = 0; i < 4; i++) files.add(files.get(ANSWERS));     // a list long enough to scroll
        grant();
        loginCode1();
        DownloadItemFragment d = openDownloads();
        // Empty .temp files make every row but the guide's show as paused.
        for (int i = PACK; i <= ANSWERS; i++) assertTrue(downloaded(d, i, ".temp").createNewFile());
        d.adapter.notifyDataSetChanged();               // every row but the guide's: paused, the badge for the number
        ViewHolder guide = row(d, GUIDE);
        RecyclerView rv = d.recyclerView;
        int h = guide.itemView.getHeight();
        // The viewport is one row high, so a scroll of h takes the guide's holder off screen and
        // it is rebound.
        layOut(rv, h);
        guide.downloadButton.performClick();
        // Half-row steps until the holder that started the download is bound to a later position;
        // the 40-step cap keeps the loop finite.
        for (int step = 0; step < 40 && guide.getBindingAdapterPosition() <= GUIDE; step++) rv.scrollBy(0, h / 2);
        int shows = guide.getBindingAdapterPosition();
        assertTrue(shows > GUIDE);                      // the guide's view now shows another, paused file
        assertEquals(View.INVISIBLE, guide.numberView.getVisibility());
        // The completion must update the guide's item, not this recycled holder, whose badge and
        // number must stay as bound for the paused file.
        idleUntil(() -> !d.downloads.get(GUIDE).isDownloading());
        assertTrue(downloaded(d, GUIDE, "").exists());
        // The same holder still shows the other position after completion, so the assertions below
        // check that file's view.
        assertSame(guide, rv.findViewHolderForAdapterPosition(shows));
        assertEquals(View.INVISIBLE, guide.numberView.getVisibility());
        assertEquals(View.VISIBLE, guide.littlePauseIcon.getVisibility());
    }

    /** Answers the permission request Dexter starts with a permanent denial of everything asked. */
    void denyAll() {
        // Dexter asks through its own activity; the shadow records that start, and building the
        // activity lets the test answer in place of the system dialog.
        idle();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertNotNull("no permission request", ask);
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered denied; clearing the recorded starts afterwards
        // keeps later getNextStartedActivity reads to what the app does next.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(main).clearNextStartedActivities();
        idle();
        assertTrue(dexter.isFinishing());
    }

    @Test
    public void permanentDenialOffersAppSettingsAndDownloadAsksAgain() throws Exception {
        loginCode1();
        openDownloads();
        denyAll();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details page in system settings and closes the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:ir.ixvaRel.App"), settings.getData());
        assertFalse(dialog.isShowing());

        // Reopened, still denied: the download button asks again and downloads nothing.
        main.onBackPressed();
        DownloadItemFragment d = openDownloads();
        denyAll();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With the permission still missing, the download tap starts the permission request again
        // instead of downloading.
        row(d, GUIDE).downloadButton.performClick();
        denyAll();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No toast is shown, and no file request reaches the server.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(server.requestLog().toString().contains("/files/"));
    }
}
