/*
 * Shows the student details kept in the "user" preferences with the face photo, and lets the
 * student pick and upload a new photo. onCreateView reads those preferences, loads the saved face
 * URL with Glide and wires both buttons. The upload button starts a chooser whose result comes
 * back through onActivityResult to uploadFace. uploadFace posts the image with the stored id and
 * student_hash. When the answer is a URL, it writes that URL back to face_file_name, reloads the
 * photo and posts image_notify on the EventBus. The report button only navigates through the
 * NavController.
 */
package ir.ixvaRel.App.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import ir.ixvaRel.App.EventBus.image_notify;
import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

/**
 * Profile tab: the stored student details and face photo, the photo upload and the way to the
 * report screen.
 */
public class profileFragment extends Fragment {

    /**
     * Request code that ties the chooser started by the upload button to its result;
     * onActivityResult ignores results with any other code.
     */
    public static final int PICK_IMAGE = 102;

    public Context context;
    public ImageView faceView;
    public TextView detailsView;
    public Button uploadButton, reportButton;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        context = getActivity();
        // One non-cancelable dialog per created view; it is visible only while an upload request
        // runs, from onStart to onFinish.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("در حال ارسال عکس");
        progressDialog.setCancelable(false);

        faceView = view.findViewById(R.id.profile_face);
        detailsView = view.findViewById(R.id.profile_details);
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing keys read as empty text, so a fresh install shows the labels with nothing after
        // them; the whole composed text goes through FaNum.toPersianDigits in a single call.
        detailsView.setText(FaNum.toPersianDigits(
                "نام: " + prefs.getString("name", "") + " " + prefs.getString("family", "")
                + "\nکد داوطلبی: " + prefs.getString("student_code", "")
                + "\nکد ملی: " + prefs.getString("melli", "")
                + "\nموبایل: " + prefs.getString("mobile", "")
                + "\nنمایندگی: " + prefs.getString("agency_title", "")
                + "\nرشته: " + prefs.getString("edu_field", "")
                + "\nپایه: " + prefs.getString("edu_level", "")
                + "\nآزمون: " + prefs.getString("exam_title", "")));
        // With no stored URL the view still ends on no_face, which serves as both the placeholder
        // and the error image.
        loadFace(prefs.getString("face_file_name", ""));

        uploadButton = view.findViewById(R.id.profile_upload_btn);
        uploadButton.setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "انتخاب عکس"), PICK_IMAGE);
        });
        reportButton = view.findViewById(R.id.profile_report_btn);
        reportButton.setOnClickListener(v ->
                NavHostFragment.findNavController(this).navigate(R.id.action_profile_to_report));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are dropped, so uploadFace only ever gets a
        // content URI.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadFace(data.getData());
        }
    }

    /**
     * Reads the context and faceView fields, so it only works after onCreateView has set them.
     */
    public final void loadFace(String url) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.no_face)
                .error(R.drawable.no_face)
                .into(faceView);
    }

    /**
     * Posts the picked image; the server answers with the new face URL, which is stored and sent
     * to the home tab with image_notify.
     */
    public final void uploadFace(Uri image) {
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        try {
            // The stream comes from the ContentResolver and goes out as the multipart part
            // "image", labelled face.jpg and image/jpeg whatever the picked file's real type is.
            params.put("image", context.getContentResolver().openInputStream(image), "face.jpg", "image/jpeg");
        } catch (FileNotFoundException e) {
            // An unreadable URI stops here with a toast, before the dialog is shown or any request
            // is made.
            Toast.makeText(context, "عکس انتخاب شده خوانده نشد", Toast.LENGTH_SHORT).show();
            return;
        }
        // The student's identity travels in the query string; a missing id or student_hash is sent
        // as "0", so the URL stays well formed.
        String url = application.getServerUrl() + "?upload_face=1&student_id=" + prefs.getString("id", "0")
                + "&student_hash=" + prefs.getString("student_hash", "0");
        new AsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String faceUrl = new String(responseBody, StandardCharsets.UTF_8);
                // A successful answer carries the new face URL. Any body not starting with "http",
                // such as an error word, counts as failure and leaves the stored photo unchanged.
                if (faceUrl.startsWith("http")) {
                    prefs.edit().putString("face_file_name", faceUrl).apply();
                    loadFace(faceUrl);
                    // image_notify carries the new URL to other EventBus subscribers, so they can
                    // update without re-reading the preferences.
                    EventBus.getDefault().post(new image_notify(faceUrl));
                    Toast.makeText(context, "عکس شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "مشکلی پیش آمده!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "ارتباط با سرور برقرار نمی باشد.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both onSuccess and onFailure, so the dialog closes whichever
                // way the request ends.
                progressDialog.dismiss();
                super.onFinish();
            }
        });
    }
}
