/*
 * Builds the home screen: onCreateView inflates the layout, wires each tile to an EventBus
 * tab-selection event or an external link, fills the greeting from the "user" shared preferences
 * and calls loadHomeData. loadHomeData sends three independent asynchronous GET requests to the
 * server URL from application: one fills the news list, one refreshes cached profile fields in the
 * same preferences, and one loads the slider, the advert image and the newest version code, then
 * posts main_waiting_event with the outcome. When the server's version is newer, the user may
 * download an APK with PRDownloader, and it is only handed to the installer if its signatures
 * match the running app's. The fragment registers on EventBus in onStart and unregisters in
 * onDestroy, so retry and face-image events reach it while it lives.
 */
package ir.ixvaRel.App.Home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.internal.DownloadRequestQueue;
import com.downloader.request.DownloadRequest;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import cz.msebera.android.httpclient.Header;

import ir.ixvaRel.App.EventBus.home_running_exam_notify;
import ir.ixvaRel.App.EventBus.image_notify;
import ir.ixvaRel.App.EventBus.main_waiting_event;
import ir.ixvaRel.App.EventBus.main_waiting_retry;
import ir.ixvaRel.App.EventBus.select_bottom_pos;
import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.Profile_news_model;
import ir.ixvaRel.App.Models.SliderItemModel;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;
import ir.ixvaRel.App.profile.profileNewsRecyclerViewAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrag extends Fragment {

    public ConstraintLayout instagramLayout, telegramLayout, telegramShedadLayout, telegramTestLayout, newsLayout, serviceLayout;
    public ConstraintLayout userProfileLayout, url1Layout, url2Layout;
    public TextView userNameView, userCodeView, newsTitle;
    public ImageView userImageView;
    public SliderView sliderView;
    public SliderAdapter sliderAdapter;
    /**
     * context is the fragment's own context; appContext is the application context used for Glide,
     * and since isContextAlive only rejects Activity instances, the check on it reduces to a null
     * test.
     */
    public Context context;
    public Context appContext;
    public ProgressDialog progressDialog;
    /**
     * Id returned by PRDownloader's start call for the APK download; cancelDownload reads it when
     * the progress dialog is cancelled.
     */
    public int downloadId;
    public ImageView advImageView;
    public RecyclerView newsRecycler;
    /**
     * Both lists are cleared and refilled from each successful server reply, so they hold only the
     * latest reply's items.
     */
    public List<SliderItemModel> sliderItems = new ArrayList<>();
    public List<Profile_news_model> newsItems = new ArrayList<>();

    public HomeFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public Runnable delayedTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after attachment, so getActivity is non-null here and both contexts can be
        // captured once for the fragment's lifetime.
        context = getContext();
        appContext = getActivity().getApplicationContext();
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // Posts delayedTask to a Handler on the calling thread's looper, so it runs there about
        // 2000 ms later.
        new Handler().postDelayed(delayedTask, 2000L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_frag, container, false);
        // Horizontal 0 to 100 dialog for the APK download; being cancelable lets the back button
        // cancel it, which reaches cancelDownload through the listener set in the update button
        // handler.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("در حال دریافت");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sliderView = view.findViewById(R.id.imageSlider);
        sliderAdapter = new SliderAdapter(context, appContext);
        advImageView = view.findViewById(R.id.home_adv_iv);
        newsRecycler = view.findViewById(R.id.profile_news_rv);
        newsTitle = view.findViewById(R.id.profile_news_tv2);
        newsLayout = view.findViewById(R.id.profile_news_layout);
        // The news views stay hidden until a get_allowed_news reply parses as a JSON array; the
        // request callback makes them visible.
        newsTitle.setVisibility(View.GONE);
        newsRecycler.setVisibility(View.GONE);
        newsLayout.setVisibility(View.GONE);
        // Every view the request callbacks touch (advImageView, newsRecycler, newsTitle,
        // newsLayout, sliderView) is looked up above this call, because the replies arrive later
        // and write into those fields.
        loadHomeData();

        userProfileLayout = view.findViewById(R.id.home_user_profile);
        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a select_bottom_pos event with index 0; this fragment has no handler for
                // that event type, so another subscriber acts on it.
                EventBus.getDefault().post(new select_bottom_pos(0));
            }
        });
        serviceLayout = view.findViewById(R.id.home_service);
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new select_bottom_pos(1));
            }
        });

        url1Layout = view.findViewById(R.id.profile_url1);
        url1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createChooser makes Android show the app picker every time, even when a default
                // browser is set.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://portal.example/"));
                Intent j = Intent.createChooser(intent, "باز کردن با");
                startActivity(j);
            }
        });

        url2Layout = view.findViewById(R.id.profile_url2);
        url2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://partner.example/"));
                Intent j = Intent.createChooser(intent, "باز کردن با");
                startActivity(j);
            }
        });

        //instagram
        instagramLayout = view.findViewById(R.id.profile_instagram);
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Instagram link is first aimed at the Instagram app package; if that app is
                // missing, startActivity throws ActivityNotFoundException and the catch opens the
                // same URI with no package, so any handler such as a browser can take it.
                Uri uri = Uri.parse("http://instagram.com/_u/example_account");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/_u/example_account")));
                }
            }
        });

        //telegram1
        telegramLayout = view.findViewById(R.id.profile_telegram1);
        telegramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No package is set, so any app that handles the https link may open it; if none
                // resolves, the ActivityNotFoundException is caught here and a toast is shown
                // instead.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://t.me/example_channel"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "اپلیکیشن تلگرام یافت نشد", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //telegram2
        telegramTestLayout = view.findViewById(R.id.profile_telegram_ruztest);
        telegramTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://t.me/example_daily_test"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "اپلیکیشن تلگرام یافت نشد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //telegram_shedad
        telegramShedadLayout = view.findViewById(R.id.profile_telegram_shedad);
        telegramShedadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://telegram.me/joinchat/INVITE_CODE_PLACEHOLDER"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "اپلیکیشن تلگرام یافت نشد", Toast.LENGTH_SHORT).show();
                }
            }
        });
        userNameView = view.findViewById(R.id.home_user_name);
        userCodeView = view.findViewById(R.id.home_user_dcode);
        userImageView = view.findViewById(R.id.profile_user_image);
        // These cached values are the ones the get_info callback rewrites, but the texts below are
        // set only once here, so refreshed values show on a later onCreateView; "nothing!" fills
        // in for missing keys.
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String code = prefs.getString("student_code", "nothing!");
        String name = prefs.getString("name", "nothing!");
        String imagePath = prefs.getString("face_file_name", "");
        // Glide shows the no_face drawable while loading and whenever the path cannot be loaded.
        loadFaceImage(imagePath);
        userNameView.setText(name + " عزیز خوش آمدید!");
        userCodeView.setText("کد داوطلبی: " + FaNum.toPersianDigits(code));
        // The extra Telegram tile shows only when the third and fourth characters of the student
        // code are 0 and 8: "12083" shows it, "12345" hides it, and the default "nothing!" has 't'
        // and 'h' there, so it hides it too.
        if (String.valueOf(code.charAt(2)).equals("0") && String.valueOf(code.charAt(3)).equals("8"))
            telegramShedadLayout.setVisibility(View.VISIBLE);
        else
            telegramShedadLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        Log.e("home-frag", "on destroy");
        // Pairs with the register call in onStart; EventBus delivery to this fragment stops here.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Delivered on the main thread, so Glide can write into userImageView directly when another
     * screen reports a new face image path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(image_notify event) {
        loadFaceImage(event.imagePath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(home_running_exam_notify event) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run many times while onDestroy runs once, and EventBus throws if the same
        // subscriber registers twice, hence the isRegistered guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Each of the three requests gets its own client and none waits for another, so replies may
     * arrive in any order and a failure of one leaves the others unaffected. The device parameters
     * in para go only with the first two requests; get_main_info is sent bare. With student id 7
     * and hash abc, the news query starts
     * "?get_allowed_news=1&student_id=7&student_hash=abc&device_id=5454&version_code=3...".
     */
    public final void loadHomeData() {
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Both default to "0" when nothing is stored, so the requests still go out and the server
        // decides what to return.
        final String student_id = prefs.getString("id", "0");
        final String student_hash = prefs.getString("student_hash", "0");
        String Url = application.getServerUrl();
        String id = "5454";
        int appVersionCode = 3;
        String SDK_number = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        String versionName = "1.3";
        String para = "&device_id=" + id + "&version_code=" + appVersionCode + "&version_name=" + versionName + "&android_sdk=" + SDK_number + "&device=" + manufacturer + " " + model;

        final ProgressDialog progress = new ProgressDialog(context);
        String query = "?get_allowed_news=1&student_id=" + student_id + "&student_hash=" + student_hash + para;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Url + query, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progress.dismiss();
                String response_msg = "";
                try {
                    response_msg = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // "STOPED" and "empty" are plain-text replies that leave the news section hidden;
                // any other body is parsed as a JSON array.
                if (response_msg.equals("STOPED") || response_msg.equals("empty")) {

                } else {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(response_msg);
                        Gson gson = new Gson();
                        newsItems.clear();
                        // Each element is turned back into a JSON string and mapped by Gson onto
                        // Profile_news_model; if any element fails with JSONException, the catch
                        // leaves the section hidden while newsItems keeps the elements parsed
                        // before it.
                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                            Object o = jsonArray.getJSONObject(idx);

                            Profile_news_model profile_news_model = gson.fromJson(String.valueOf(o), Profile_news_model.class);
                            newsItems.add(profile_news_model);
                        }
                        // A fresh adapter is built on each reply and given this fragment alongside
                        // the list and context.
                        newsRecycler.setLayoutManager(new LinearLayoutManager(context));
                        newsRecycler.setAdapter(new profileNewsRecyclerViewAdapter(newsItems, context, HomeFrag.this));
                        newsTitle.setVisibility(View.VISIBLE);
                        newsRecycler.setVisibility(View.VISIBLE);
                        newsLayout.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });


        String url1 = Url + "?get_info=1&student_id=" + student_id + "&student_hash=" + student_hash + para;

        client = new AsyncHttpClient(); // a client's requests share one HttpContext: one client a request
        client.get(url1, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progress.dismiss();
                String response_msg = "";
                try {
                    response_msg = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(response_msg);
                    // getInt throws JSONException when "id" is missing or not numeric, which lands
                    // in the catch and is logged; an id of zero or less stores nothing but is
                    // still logged as success.
                    int studentId = jsonObject.getInt("id");


                    if (studentId > 0) {
                        String name = jsonObject.getString("name");
                        String family = jsonObject.getString("family");
                        String melli = jsonObject.getString("melli");
                        String agency_title = jsonObject.getString("agency_title");
                        String mobile = jsonObject.getString("mobile");
                        String edu_field = jsonObject.getString("edu_field");
                        String education_level = jsonObject.getString("edu_level");
                        String firstexam_title = jsonObject.getString("exam_title");
                        String face_file_name = jsonObject.getString("face_file_name");
                        // All nine keys are read with getString before any write, so one missing
                        // key aborts the whole update and the preferences keep their old values;
                        // apply saves in the background.
                        SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = pref.edit(); // to save data
                        e.putString("name", name);
                        e.putString("family", family);
                        e.putString("melli", melli);
                        e.putString("agency_title", agency_title);
                        e.putString("mobile", mobile);
                        e.putString("edu_field", edu_field);
                        e.putString("edu_level", education_level);
                        e.putString("exam_title", firstexam_title);
                        e.putString("face_file_name", face_file_name);
                        e.apply();
                    }
                    Log.e("home- get_info", " success!");
                } catch (JSONException e) {
                    Log.e("home- get_info", " failed! " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("home- get_info", " failed!");
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });

        client = new AsyncHttpClient();
        // This request alone gets a 30 second timeout; the other two use the client's default.
        client.setTimeout(30000); // timeout 30 seconds
        client.get(application.getServerUrl() + "?get_main_info", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.dismiss();

                String response_msg = "";
                try {
                    response_msg = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(response_msg);
                    Gson gson = new Gson();
                    // Every key here is required: a missing one throws JSONException, skips the
                    // slider, advert and update check, and posts main_waiting_event(false) from
                    // the catch.
                    int newVersionCode = jsonObject.getInt("version_code");
                    String apkLink = jsonObject.getString("apk_link");
                    String advPic = jsonObject.getString("adv_pic");
                    String advLink = jsonObject.getString("adv_link");
                    String advType = jsonObject.getString("adv_type");
                    JSONArray jsonArray = jsonObject.getJSONArray("slider");
                    sliderItems.clear(); //clear slider items
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        SliderItemModel sliderItem = gson.fromJson(String.valueOf(jsonArray.getJSONObject(idx)), SliderItemModel.class);
                        sliderItems.add(sliderItem);
                    }
                    // The advert image loads through the application context; the click handler
                    // captures advLink from this reply and opens it through a chooser.
                    if (isContextAlive(appContext))
                        Glide.with(appContext).load(advPic).into(advImageView);
                    advImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(advLink));
                            Intent j = Intent.createChooser(intent, "باز کردن با");
                            context.startActivity(j);
                        }
                    });
                    // Called after sliderItems has been rebuilt, so setupSlider reads this reply's
                    // items.
                    setupSlider(HomeFrag.this);

                    // Deletes any APK left from an earlier download before a new one can be
                    // started, so PRDownloader writes a fresh file under the same name.
                    String filesPath = context.getExternalFilesDir("").toString();
                    File file = new File(filesPath + "/ixvaRel.apk");
                    if (file.exists()) //check if apk already exist
                        file.delete();
                    PackageInfo pInfo = null;
                    try {
                        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (pInfo != null) {

                        // The installed versionCode is compared with the server's: installed 3
                        // with server 4 shows the update dialog, while server 3 shows nothing.
                        int versionCode = pInfo.versionCode;
                        //check for new version
                        if (versionCode < newVersionCode) {

                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setMessage("نسخه جدید داداستان من موجود است. لطفا بروزرسانی کنید");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "بروزرسانی", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String dirPath = context.getExternalFilesDir("").toString();
                                    // Resets the bar so a second download does not start from the
                                    // previous percentage.
                                    progressDialog.setProgress(0);
                                    progressDialog.show();
                                    DownloadRequest request = PRDownloader.download(apkLink, dirPath, "ixvaRel.apk").build();
                                    request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                        @Override
                                        public void onStartOrResume() {

                                        }
                                    });
                                    request.setOnPauseListener(new OnPauseListener() {
                                        @Override
                                        public void onPause() {

                                        }
                                    });
                                    request.setOnProgressListener(new OnProgressListener() {
                                        @Override
                                        public void onProgress(Progress progress) {
                                            // The multiply happens in long before the divide,
                                            // keeping whole percents: 2,500,000 of 10,000,000
                                            // bytes gives 250,000,000 / 10,000,000 = 25; in int,
                                            // currentBytes * 100 would overflow past about 21.4
                                            // million bytes.
                                            long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                                            progressDialog.setProgress((int) progressPercent);
                                        }
                                    });
                                    downloadId = request.start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {

                                            Intent intent;
                                            File file = new File(dirPath + "/ixvaRel.apk");
                                            // The downloaded file goes to the installer only if
                                            // isSameSigner accepts it; otherwise it is deleted and
                                            // the user sees an error toast.
                                            if (!isSameSigner(file)) {
                                                file.delete();
                                                progressDialog.dismiss();
                                                Toast.makeText(context, "مشکلی در دانلود به وجود آمده!", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                Uri apkURI = FileProvider.getUriForFile(
                                                        context,
                                                        "ir.ixvaRel.App.provider", file);

                                                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                                intent.setData(apkURI);
                                                intent.setDataAndType(apkURI, "application/vnd.android.package-archive");

                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.grantUriPermission(context.getPackageName(), apkURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            } else {
                                                // Before Android N, a plain file URI with
                                                // ACTION_VIEW and the package-archive MIME type is
                                                // accepted by the installer.
                                                Uri apkURI = Uri.fromFile(file);
                                                intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }

                                            context.startActivity(intent);
                                            progressDialog.dismiss();

                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            progressDialog.dismiss();
                                            Toast.makeText(context, "مشکلی در دانلود به وجود آمده!", Toast.LENGTH_SHORT).show();
                                        }

                                    });

                                    // The cancel listener is attached after the download starts;
                                    // cancelling the dialog then cancels the request by
                                    // downloadId.
                                    progressDialog.setOnCancelListener(dialog1 -> cancelDownload(dialog1));
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                    // Posted after a fully parsed reply whether or not an update was offered; the
                    // catch and onFailure post false instead.
                    EventBus.getDefault().post(new main_waiting_event(true));
                } catch (JSONException e) {
                    if (e.getMessage() != null)
                        Log.e("json-error", e.getMessage());
                    EventBus.getDefault().post(new main_waiting_event(false));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                EventBus.getDefault().post(new main_waiting_event(false));
            }
        });

    }

    /**
     * A retry event reruns all three requests, not just the one that failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(main_waiting_retry event) {
        loadHomeData();
    }

    /**
     * Static and driven by the fragment passed in: it appends every entry of sliderItems to the
     * existing adapter without clearing it, then attaches the adapter and sets the indicator and
     * auto-cycle style.
     */
    public static void setupSlider(HomeFrag homeFrag) {
        // Fill data here
        for (int i = 0; i < homeFrag.sliderItems.size(); i++) {
            homeFrag.sliderAdapter.addItem(homeFrag.sliderItems.get(i));
        }
        // Set the adapter
        homeFrag.sliderView.setSliderAdapter(homeFrag.sliderAdapter);

        // indicator animation style
        homeFrag.sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);

        // auto slide transformation
        homeFrag.sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

        // auto cycle direction
        homeFrag.sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);

        // slider selected indicator color
        homeFrag.sliderView.setIndicatorSelectedColor(Color.WHITE);

        // slider unselected indicator color
        homeFrag.sliderView.setIndicatorUnselectedColor(Color.GRAY);
    }

    /**
     * Loads through the application context after the alive check; no_face serves as both
     * placeholder and error image, and centerCrop fills the round or square view.
     */
    public final void loadFaceImage(String filePath) {
        if (isContextAlive(appContext)) {
            Glide.with(appContext).load(filePath)
                    .dontAnimate()
                    .placeholder(R.drawable.no_face)
                    .error(R.drawable.no_face)
                    .centerCrop()
                    .into(userImageView);
        }
    }


    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and its signature set equals the installed app's set. Sets ignore order and
     * repeats: installed {A} with archive {A} gives true, archive {B} gives false, and archive {A,
     * B} gives false. A missing installed package or an empty signature list also gives false.
     */
    private boolean isSameSigner(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
                return false;
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void cancelDownload(DialogInterface dialog) {
        // The dialog argument is not used; the download is cancelled through the shared queue by
        // the id stored when it started.
        DownloadRequestQueue.getInstance().cancel(downloadId);
    }

    /**
     * Returns false for null, and for an Activity that is destroyed or finishing on API 17 and up,
     * where isDestroyed exists; application and other non-Activity contexts always pass.
     */
    public final boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity.isDestroyed() || activity.isFinishing())) {
                return false;
            }
        }
        return true;
    }
}
