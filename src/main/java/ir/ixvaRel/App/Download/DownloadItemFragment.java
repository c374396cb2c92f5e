/*
 * Fetches the files that the student stored in preferences may download, lists them, and prepares
 * the download library and storage permissions. onCreate builds the adapter over the fragment's
 * own downloads list, asks for storage permissions and initializes the downloader; onCreateView
 * finds the views and starts the first load. loadDownloads queries the server and, depending on
 * the reply, shows a loading shimmer, a message with or without a retry button, or the list.
 * Adapter events received while the fragment is started trigger the permission request again.
 */
package ir.ixvaRel.App.Download;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.PRDownloaderConfig;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import ir.ixvaRel.App.EventBus.download_from_adapter;
import ir.ixvaRel.App.Models.DownloadsModel;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment representing a list of Items.
 */
public class DownloadItemFragment extends Fragment {

    /**
     * Created once in the constructor and handed to the adapter, so each reload changes this same
     * object in place.
     */
    public List<DownloadsModel>downloads;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Static, so shared by every instance of this fragment. It is filled alongside downloads with
     * one 0 per item, so index i belongs to downloads.get(i).
     */
    public static List<Integer>itemStates = new ArrayList<>();
    public MyDownloadItemRecyclerViewAdapter adapter;
    public RecyclerView recyclerView;
    public ConstraintLayout networkLayout;
    public ImageButton networkRetryButton ;
    public TextView networkText;
    /**
     * Set in onCreate from the hosting activity. loadDownloads, the dialogs and the toasts all
     * need it, so none of them may run before onCreate.
     */
    public Context context;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DownloadItemFragment() {
        // The list exists before onCreate, so the adapter built there gets a non-null list that
        // later loads fill.
        downloads = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The adapter is only attached to the RecyclerView after a successful parse in
        // loadDownloads, so an empty or failed load leaves the list without an adapter.
        adapter = new MyDownloadItemRecyclerViewAdapter(downloads,context,getActivity());
        requestStoragePermissions();
        // A database-enabled downloader config is built. The component holder is initialized with
        // it before the request queue is created.
        PRDownloaderConfig config = new PRDownloaderConfig.Builder()
            .setDatabaseEnabled(true).build();
        ComponentHolder.getInstance().init(context.getApplicationContext(),config);
        DownloadRequestQueue.initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaditem_list, container, false);
        networkLayout = view.findViewById(R.id.network_layout);
        networkText = view.findViewById(R.id.network_tv);
        networkText.setVisibility(View.INVISIBLE);
        networkRetryButton = view.findViewById(R.id.network_ib);
        networkRetryButton.setVisibility(View.INVISIBLE);

        shimmerLayout = view.findViewById(R.id.online_exam_shimmer);
        shimmerLayout.setVisibility(View.VISIBLE);

        // Retry puts the screen back into its loading look, with shimmer on and message and button
        // hidden, then fetches again. Each press starts a new request.
        networkRetryButton.setOnClickListener(v -> {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            networkRetryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            loadDownloads();
        });

        CollapsingToolbarLayout collapsingToolbarLayout =view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("لیست دانلودها");
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.white));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon goes back through the activity.
                requireActivity().onBackPressed();
            }
        });
        recyclerView =view.findViewById(R.id.download_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Runs only after every view above is found, because the response handlers write to them.
        loadDownloads();
        return view;
    }


    /**
     * Requests storage permissions and offers the app settings if any of them is permanently denied.
     */
    public final void requestStoragePermissions() {
        // Asks for read and write storage together. onSameThread delivers the listener callbacks
        // on the calling thread rather than a background one.
        Dexter.withContext(getActivity())
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        report.areAllPermissionsGranted();
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("نیاز به دسترسی");
                            builder.setMessage("این عمل نیاز به مجوز دسترسی دارد، شما می توانید از تنظیمات آن را فعال کنید.");
                            builder.setPositiveButton("رفتن به تنظیمات", (dialog, which) -> openAppSettings(dialog, which));
                            builder.setNegativeButton("انصراف", (dialog, which) -> cancelDialog(dialog, which));
                            builder.show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system permission prompt without showing a
                        // rationale of its own.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(error -> Toast.makeText(context, "مشکلی پیش آمده-120! ", Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();
    }
    /**
     * Closes the dialog, then opens the system details page for this package, built as a "package"
     * URI from the app's package name, with request code 101.
     */
    public void openAppSettings(DialogInterface dialog, int which) {

        dialog.cancel();

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", context.getPackageName(), null);

        intent.setData(uri);

        startActivityForResult(intent, 101);
    }
    public static void cancelDialog(DialogInterface dialog, int which) {

        dialog.cancel();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        // Asks the adapter to pause everything before the fragment is destroyed.
        adapter.pauseAll();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check keeps repeated onStart calls from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered here, so a screen that was left no longer answers the adapter's events.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(download_from_adapter event) {
        requestStoragePermissions();

    }

    public final void loadDownloads(){
        // Credentials come from the "user" preferences. A missing id or hash is sent as "0".
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String id=preferences.getString("id","0");
        String student_hash=preferences.getString("student_hash","0");
        String urlString = application.getServerUrl();
        urlString+="?get_allowed_downloads=1";
        urlString+="&student_id="+id;
        urlString+="&student_hash="+student_hash;
        urlString+="&device_id="+"5454";
        urlString+="&version_code="+3;
        urlString+="&version_name="+"1.3";
        urlString+="&android_sdk="+Build.VERSION.SDK_INT;
        urlString+="&device="+Build.MANUFACTURER + " " + Build.MODEL;
        final ProgressDialog dialog = new ProgressDialog(context);
        AsyncHttpClient http = new AsyncHttpClient();

        http.get(urlString, new AsyncHttpResponseHandler() {
            // Before the request is sent, the list is hidden and the message/shimmer layout is
            // shown.
            @Override
            public void onStart() {
                recyclerView.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);

            }
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                dialog.dismiss();
                // The body is read as UTF-8. The result stays "" if that decoding throws, and ""
                // then falls through to the JSON branch and fails to parse.
                String result="";
                try {
                    result=new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // For "STOPED" only the dialog is shown. The visibilities are not touched, so the
                // loading layout from onStart stays up behind it.
                if(result.equals("STOPED")) {
                    LovelyStandardDialog ld = new LovelyStandardDialog(context);
                    ld.setTopColorRes(R.color.colorPrimaryDark);
                    ld.titleView.setVisibility(View.VISIBLE);
                    ld.titleView.setText("داداِستان");
                    ld.messageView.setVisibility(View.VISIBLE);
                    ld.messageView.setText("لطفا نرم افزار را به روزرسانی کنید");
                    // The button's listener does nothing beyond whatever the dialog itself does on
                    // a click.
                    ld.setPositiveButton("باشه", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ld.show();
                }else if(result.equals("empty")){
                    networkText.setVisibility(View.VISIBLE);
                    networkText.setText("در حال حاضر، هیچ فایلی برای دانلود وجود ندارد");
                    shimmerLayout.setVisibility(View.INVISIBLE);
                    networkRetryButton.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);

                }
                else {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        Gson gson = new Gson();
                        // Clearing first means a retry replaces the list and its states instead of
                        // appending to them. The adapter holds this same list object, so it sees
                        // the new items without being rebuilt.
                        downloads.clear();
                        itemStates.clear();
                        for (int i = 0; i < jsonArray.length(); i++){
                            // Each array element is turned back into a string and mapped by Gson.
                            // Its saving name is then derived from the file URL and the title.
                            DownloadsModel model = gson
                                    .fromJson(String.valueOf(jsonArray.getJSONObject(i)),DownloadsModel.class);
                            model.setSavingName(buildFileName(model.getFileName(),model.getTitle()));
                            downloads.add(model);
                            itemStates.add(0);
                        }
                        recyclerView.setAdapter(adapter);
                        networkLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        
                    } catch (JSONException e) {
                        // A body that is not a JSON array ends in the same message-and-retry state
                        // as a network failure.
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        networkRetryButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                        networkLayout.setVisibility(View.VISIBLE);
                        
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors show the message with the retry button and log the cause.
                shimmerLayout.setVisibility(View.INVISIBLE);
                networkRetryButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                networkLayout.setVisibility(View.VISIBLE);

                
                Log.e("failed", error.toString());
            }
        });

    }
    // Builds the local file name from the title and the extension found in the URL, if any
    public final String buildFileName(String fileName , String title){
        String extension = "." ;
        if(fileName.contains("?"))
            fileName = fileName.substring(0,fileName.indexOf("?"));
        String _extension;
        if (fileName.lastIndexOf(".") == -1) {
            _extension = null;
        } else {
            _extension = fileName.substring(fileName.lastIndexOf(".")+1);
            if(_extension.contains("%"))
                _extension =_extension.substring(0,_extension.indexOf("%"));
            if(_extension.contains("/"))
                _extension =_extension.substring(0,_extension.indexOf("/"));
            _extension=_extension.toLowerCase();
        }
        extension = _extension == null ? "" : extension + _extension;
        // Characters that file systems reject are each replaced by '_'. For example, title "My:
        // Doc" with ".pdf" returns "MD-My_ Doc.pdf".
        title = title.replaceAll("[\\\\/:*?\"<>|]", "_");
        return "MD-" + title + extension;
    }
}
