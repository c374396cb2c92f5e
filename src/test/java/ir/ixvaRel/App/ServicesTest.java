/*
 * Checks the five services tiles and the gate in front of downloads. Without a face, a normal code
 * reaches every tile's destination and back returns to the list. A student with a face goes
 * straight to downloads. An empty code is held at the list by a dialog, whose button leads to the
 * profile tab. There the picker is answered with a PNG file; the upload stores the new face URL,
 * home reloads the image, and the gate then lets the student through.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import ir.ixvaRel.App.Download.DownloadItemFragment;
import ir.ixvaRel.App.Home.HomeFrag;
import ir.ixvaRel.App.profile.profileFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Services tiles and downloads gate; the profile tab with the face upload the gate asks for. */
public class ServicesTest extends AppTestBase {

    /**
     * Indexed by tile position, so DESTINATIONS[i] is where tile i must navigate.
     */
    static final int[] DESTINATIONS = {R.id.onlineExamFragment2, R.id.downloadItemFragment2,
            R.id.examResultFragment, R.id.trapExamFragment, R.id.onlineClassFragment};

    static int destination(MainActivity main) {
        // Navigation finishes only after the main looper runs, so it is idled before the current
        // destination is read.
        idle();
        return NavHostFragment.findNavController(shown(main, R.id.my_nav_host_fragment2)).getCurrentDestination().getId();
    }

    @Test
    public void fiveTilesNavigateByTheirActions() throws Exception {
        MainActivity main = loginAndStartMain(CODE_1, PASSWORD_1).get();   // no face, code "1": not gated
        // Each pass opens a tile, checks its destination and goes back to the tile list.
        for (int i = 0; i < 5; i++) {
            openTile(main, i);
            assertEquals(DESTINATIONS[i], destination(main));
            main.onBackPressed();
            assertEquals(R.id.serviceFragmentList2, destination(main));
        }
        // No tile in this run raised the gate dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void studentWithFaceSeesItOnProfileAndGoesStraightToDownloads() throws Exception {
        MainActivity main = loginAndStartMain(CODE_2, PASSWORD_2).get();   // face, code "2"
        ((ViewGroup) main.bottomNavigation).getChildAt(0).performClick();
        profileFragment profile = (profileFragment) shown(main, R.id.my_nav_host_fragment3);
        // The face has loaded once the drawable is no longer created from the no_face placeholder.
        idleUntil(() -> shadowOf(profile.faceView.getDrawable()).getCreatedFromResId() != R.drawable.no_face);
        assertTrue(openTile(main, 1) instanceof DownloadItemFragment);
    }

    @Test
    public void gateSendsToProfileWhoseUploadOpensDownloads() throws Exception {
        MainActivity main = loginAndStartMain(CODE_3, PASSWORD_3).get();   // no face, code "3"
        main.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("student_code", "").commit();
        openTile(main, 1);                                                  // an empty code is gated too
        // The gate keeps the services list as the current destination and shows its dialog.
        assertEquals(R.id.serviceFragmentList2, destination(main));
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The code is put back before the gate's button is pressed, so the profile and upload that
        // follow run with student 3's code.
        main.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("student_code", CODE_3).commit();
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, main.profileLayout.getVisibility());
        // Bottom-bar item 0 is the profile tab.
        assertEquals(0, main.bottomNavigation.getCurrentItem());

        // Profile tab: the stored details, then the picker answered with a small PNG
        profileFragment profile = (profileFragment) shown(main, R.id.my_nav_host_fragment3);
        String details = profile.detailsView.getText().toString();
        // The details show the student's name, a number in Persian digits and the study field, all
        // from the stored user.
        assertTrue(details, details.contains("مریم کریمی") && details.contains("۳۳۰۰۵۵۵") && details.contains("علوم انسانی"));
        HomeFrag home = (HomeFrag) shown(main, R.id.my_nav_host_fragment);
        assertEquals(R.drawable.no_face, shadowOf(profile.faceView.getDrawable()).getCreatedFromResId());
        // Before the upload, both profile and home show the placeholder.
        assertEquals(R.drawable.no_face, shadowOf(home.userImageView.getDrawable()).getCreatedFromResId());
        profile.uploadButton.performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Intent pick = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = File.createTempFile("face", ".png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // Answering the chooser with a file URI hands the written PNG to the fragment's result
        // handling.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        String face = server.backendUrl() + "/faces/upload-3-1.png";
        // The upload is done once the stored face_file_name equals the URL the server gives this
        // upload.
        idleUntil(() -> face.equals(main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("face_file_name", "")));
        idle();
        assertEquals("عکس شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        // image_notify: home loads the new face
        idleUntil(() -> shadowOf(home.userImageView.getDrawable()).getCreatedFromResId() != R.drawable.no_face);

        // the gate now lets the student through
        assertTrue(openTile(main, 1) instanceof DownloadItemFragment);
    }
}
