/*
 * Runs one timed exam screen: it reads the exam id and title from the fragment arguments, fetches
 * the questions from the server, lists them in a RecyclerView and counts down the minutes left.
 * questions and answerKeys are kept in step by index, and answerKeys is what gets sent. Each
 * question_auto_save event updates answerKeys and posts the whole key string to the server as an
 * autosave, with a short status message. The send button asks for confirmation, then posts the
 * final key string and returns to the previous screen once the server accepts it or reports it as
 * already taken. EventBus registration follows onStart and onDestroy, and onDestroy also stops the
 * countdown.
 */
package ir.ixvaRel.App.Questions;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import ir.ixvaRel.App.EventBus.exam_list_notify;
import ir.ixvaRel.App.EventBus.question_auto_save;
import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.QuestionModel;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;
import ir.ixvaRel.App.utils.md5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */


public class questionfragmentitemFragment extends Fragment {

    /**
     * One answer per question, in the same order as questions; loadQuestions seeds it from each
     * question's getAnswer(), and onMessageEvent overwrites single entries. A value of 0 is
     * written out as a blank in the answer string.
     */
    public List<Integer> answerKeys = new ArrayList<>();


    /**
     * Shared with the adapter by reference. loadQuestions clears and refills this same list rather
     * than replacing it, so the adapter sees the new items.
     */
    public List<QuestionModel> questions = new ArrayList<>();

    public Context context;
    public MyquestionfragmentitemRecyclerViewAdapter adapter;

    /**
     * Last key string built by autosave or submitAnswers; submitAnswers' onStart reads it to store
     * a local copy.
     */
    public String answers;
    public String examId;
    public String examTitle;

    public RecyclerView recyclerView;
    public FastScroller fastScroller;

    public ImageButton networkButton;
    public ConstraintLayout networkLayout;

    public ProgressBar autosaveProgress;
    public TextView autosaveText;
    public ImageView autosaveImage;

    /**
     * Main-thread handler used only to schedule hideAutosaveTask; the countdown uses the separate
     * timerHandler.
     */
    public Handler handler;

    public ProgressBar networkProgress;
    public Button sendButton;
    public ImageButton fontSizeButton;

    public TextView titleText;
    public TextView timeText;

    /**
     * Minutes left as reported by the server's "remain" field, then lowered once a minute by
     * countdownTask.
     */
    public int remainMinutes;

    /**
     * Set once the server reports no time left; it is handed to the adapter as its read-only flag.
     */
    public boolean timeUp = false;

    public TextView networkText;
    public ProgressDialog progressDialog;


    public Handler timerHandler = new Handler();

    /**
     * Fires once a minute after loadQuestions first schedules it. While time remains, it lowers
     * the count, shows it, turns the text red below 10 and schedules itself again. Example: at 1
     * minute the next tick shows 0 and reschedules, and only the tick after that reaches the else
     * branch, locks the adapter and stops rescheduling.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainMinutes > 0) {

                remainMinutes = remainMinutes - 1;
                timeText.setText(FaNum.toPersianDigits(remainMinutes + " دقیقه"));
                if (remainMinutes<10)
                {
                    timeText.setTextColor(ContextCompat.getColor(context,R.color.red));
                }
                timerHandler.postDelayed(this, 60 * 1000);

            } else {
                // No repost here, so the countdown ends for good; onDestroy still removes any
                // pending run.
                adapter.setReadOnly(true);
            }
        }
    };


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public questionfragmentitemFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments examId and examTitle stay null, and both are later used in the title,
        // the log call and the request URLs.
        if (getArguments() != null) {
            examId = getArguments().getString("exam_id");
            examTitle = getArguments().getString("exam_title");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionfragmentitem_list, container, false);

        // Uses the container's context, so the fragment expects to be inflated into a non-null
        // parent.
        context = container.getContext();

        // A single dialog is built up front and reused by submitAnswers: shown in its onStart and
        // dismissed in onFinish. It cannot be cancelled, so the user waits for the request to end.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("در حال ارسال پاسخنامه");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        handler = new Handler();

        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        if(userPrefs.contains("student_code")){
            String loginKey = userPrefs.getString("login_key","nothing!");
            String uid = userPrefs.getString("id","nothing!");
            // The result of the login key check is not used
            loginKey.equals(new md5().hash(uid+android_id+"LOGIN_SALT_PLACEHOLDER"));
        }


        // Reset on every view creation so the adapter starts editable until the server reports
        // otherwise.
        timeUp = false;

        // The adapter is bound to the questions list here, while it is still empty; loadQuestions
        // fills it later.
        adapter = new MyquestionfragmentitemRecyclerViewAdapter(questions, timeUp);


        titleText = view.findViewById(R.id.question_activity_title);
        titleText.setText(FaNum.toPersianDigits(examTitle));

        timeText = view.findViewById(R.id.question_activity_time);


        autosaveText = view.findViewById(R.id.question_activity_autosave_tv);
        autosaveProgress = view.findViewById(R.id.question_activity_autosave_pb);
        autosaveImage = view.findViewById(R.id.question_activity_autosave_img);


        sendButton = view.findViewById(R.id.acitivity_questions_send_answers_btn);
        // The positive button of the confirmation dialog sends the answers; the negative button
        // only closes the dialog.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog;
                dialog = new AlertDialog.Builder(context).create();
                dialog.setMessage("آیا از ارسال پاسخنامه و اتمام آزمون خود اطمینان دارید؟");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        submitAnswers();
                    }
                });

                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();


            }
        });

        fontSizeButton = view.findViewById(R.id.acitivity_questions_fontsize_btn);
        fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontSizeDialog();
            }
        });

        // Set up network error layout:
        networkLayout = view.findViewById(R.id.network_layout);
        // Starting state of the network panel: progress visible and the retry text and button
        // hidden, to match the loading that starts below.
        networkText = view.findViewById(R.id.network_tv);
        networkText.setVisibility(View.INVISIBLE);
        networkButton = view.findViewById(R.id.network_ib);
        networkButton.setVisibility(View.INVISIBLE);
        networkProgress = view.findViewById(R.id.network_pb);
        networkProgress.setVisibility(View.VISIBLE);
        // Retry puts the panel back into its loading state before calling loadQuestions again,
        // which hides the list until a reply arrives.
        networkButton.setOnClickListener((View v) -> {
            // Hide the button, progress bar should be visible now
            networkText.setVisibility(View.INVISIBLE);
            networkProgress.setVisibility(View.VISIBLE);
            networkButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            loadQuestions();
        });


        // Set the adapter
        recyclerView = view.findViewById(R.id.questions_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Caches up to 10 off-screen item views, so nearby questions are not rebound on every
        // scroll.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        fastScroller = view.findViewById(R.id.fastscroll_exam);
        fastScroller.setRecyclerView(recyclerView);

        Log.e("exam ID", examId);
        // Starts the question request; the stored font size is applied right after, and the
        // request's callbacks run later on the main thread.
        loadQuestions();

        SharedPreferences prefs = context.getSharedPreferences("utils", Context.MODE_PRIVATE);

        // Default 1 selects the medium sizes when no choice has been saved yet.
        applyFontSize(prefs.getInt("font_size", 1));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }




    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times before onDestroy, and EventBus refuses a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the pending countdown tick so it cannot run after the fragment is gone;
        // exam_list_notify is then posted to whoever listens for it.
        timerHandler.removeCallbacks(countdownTask);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new exam_list_notify());
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it changes shared state and starts UI updates in autosave.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(question_auto_save message) {

        // questionId is used as a list position: it must be between 0 and answerKeys.size() - 1,
        // or List.set throws. Each change triggers a full autosave of all keys.
        answerKeys.set(message.questionId, message.answerIndex);
        autosave();

    }


    /**
     * Shows a picker for the five size levels 0 to 4, starting at the saved level. Only the save
     * button applies and stores the new level; cancel leaves everything unchanged. The shown
     * dialog is returned to the caller.
     */
    public Dialog showFontSizeDialog() {

        final NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(4);
        picker.setMinValue(0);
        picker.setDisplayedValues(new String[]{"کوچک", "متوسط", "بزرگ", "خیلی بزرگ", "خیلی بزرگتر"});

        SharedPreferences prefs = context.getSharedPreferences("utils", Context.MODE_PRIVATE);

        picker.setValue(prefs.getInt("font_size", 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(picker);
        builder.setMessage("سایز نوشته را انتخاب کنید:");
        builder.setPositiveButton("ذخیره", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                applyFontSize(picker.getValue());
            }
        });
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.show();
    }


    /**
     * Maps a size level to body and title text sizes, passes them to the adapter and saves the
     * level under "font_size" in the "utils" preferences. Example: level 2 gives body 18 and title
     * 24; levels 3 and 4 keep the title at 24 and only enlarge the body.
     */
    public void applyFontSize(int sizeId) {

        int fontSize = 0;
        int titleSize = 0;

        switch (sizeId) {
            case 0:
                fontSize = 10;
                titleSize = 12;
                break;
            case 1:
                fontSize = 14;
                titleSize = 18;
                break;
            case 2:
                fontSize = 18;
                titleSize = 24;
                break;
            case 3:
                fontSize = 24;
                titleSize = 24;
                break;
            case 4:
                fontSize = 36;
                titleSize = 24;
                break;
            // Any level outside 0..4 gives size 1 for both, and that level is still saved.
            default:
                fontSize = 1;
                titleSize = 1;
                break;
        }
        adapter.setTextSizes(titleSize, fontSize);
        SharedPreferences prefs = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font_size", sizeId);
        editor.apply();


    }

    /**
     * Shows the autosave result and hides it 5 seconds later. Removing the old callback first
     * restarts the timer, so two saves 3 seconds apart leave the message up until 5 seconds after
     * the second. Both branches hide the autosave spinner that autosave's onStart turned on.
     */
    public void showAutosaveStatus(Boolean success) {
        handler.removeCallbacks(hideAutosaveTask);
        handler.postDelayed(hideAutosaveTask, 5000);
        if (success) {

            autosaveProgress.setVisibility(View.INVISIBLE);

            autosaveText.setVisibility(View.VISIBLE);
            autosaveImage.setVisibility(View.VISIBLE);

            autosaveText.setText("ذخیره خودکار انجام شد");

            autosaveText.setTextColor(getResources().getColor(R.color.me_color));
        } else {
            autosaveProgress.setVisibility(View.INVISIBLE);

            autosaveText.setVisibility(View.VISIBLE);
            autosaveImage.setVisibility(View.INVISIBLE);
            autosaveText.setText("مشکل در ذخیره خودکار !");
            autosaveText.setTextColor(getResources().getColor(R.color.colorAccent));
        }


    }

    /**
     * Hides only the text and icon; the spinner is already hidden by showAutosaveStatus.
     */
    public Runnable hideAutosaveTask = new Runnable() {
        @Override
        public void run() {
            autosaveText.setVisibility(View.INVISIBLE);
            autosaveImage.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Requests the exam's questions for the stored user id and hash, where "0" is sent if either
     * is missing. Plain-text replies are fixed status words; any other reply is parsed as JSON
     * with "remain" and "content".
     */
    public final void loadQuestions() {

        SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = userPrefs.getString("id","0");
        String hashKey = userPrefs.getString("student_hash","0");
        String baseUrl = application.getServerUrl();

        ProgressDialog pDialog = new ProgressDialog(context);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(baseUrl + "?get_questions_exam_id=" + examId + "&student_id=" + userid + "&student_hash=" + hashKey , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                recyclerView.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                pDialog.dismiss();

                String responseBodyStr = "";
                try {
                    // UTF-8 is a charset every Java platform must support, so this conversion does
                    // not fail in practice.
                    responseBodyStr = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {


                }

                // Each of these status replies shows a toast and leaves the screen when the
                // fragment still has an activity; the list stays hidden.
                if (responseBodyStr.equals("empty"))
                {

                    Toast.makeText(context, "بارگذاری سوالات با خطا مواجه شده است", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) getActivity().onBackPressed();

                } else if (responseBodyStr.equals("NOTSTARTED"))
                {

                    Toast.makeText(context, "آزمون هنوز شروع نشده است", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) getActivity().onBackPressed();

                } else if (responseBodyStr.equals("ENDED"))
                {

                    Toast.makeText(context, "زمان شرکت در آزمون به پایان رسیده است", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) getActivity().onBackPressed();

                } else if (responseBodyStr.equals("DUP"))
                {

                    Toast.makeText(context, "شما قبلا در این آزمون شرکت کرده اید", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) getActivity().onBackPressed();
                } else {
                    try {

                        JSONObject mainObject = new JSONObject(responseBodyStr);
                        Gson gson = new Gson();
                        remainMinutes = mainObject.getInt("remain");

                        // Zero or negative minutes lock the exam at once and skip the countdown.
                        if (remainMinutes <= 0) {
                            timeUp = true;
                        }
                        JSONArray contentArray = mainObject.getJSONArray("content");

                        // Both lists are rebuilt together so index i in answerKeys always belongs
                        // to question i.
                        questions.clear();
                        answerKeys.clear();
                        for (int i = 0; i < contentArray.length(); i++) {
                            QuestionModel question = gson.fromJson(contentArray.getJSONObject(i) + "", QuestionModel.class);

                            questions.add(question);
                            answerKeys.add(question.getAnswer());
                        }
                        // Setting the same adapter again makes the RecyclerView rebind all items
                        // to the refilled list.
                        recyclerView.setAdapter(adapter);
                        timeText.setText(FaNum.toPersianDigits(remainMinutes + " دقیقه"));
                        adapter.setReadOnly(timeUp);


                        if (!timeUp) {
                            // The first tick is one minute away; until then the text set above
                            // shows the server's value.
                            timerHandler.postDelayed(countdownTask, 60 * 1000);
                        } else {
                            autosaveText.setVisibility(View.VISIBLE);
                            autosaveText.setText("زمان شما به پایان رسید! پاسخنامه را ارسال کنید.");
                            autosaveText.setTextColor(ContextCompat.getColor(context,R.color.red));
                        }


                        recyclerView.setVisibility(View.VISIBLE);
                        networkLayout.setVisibility(View.GONE);

                        // Saves the current exam id and title in the "exam" preferences; autosave
                        // adds "keys" to the same file, and an OK or DUP submit clears it.
                        SharedPreferences prefs = context.getSharedPreferences("exam", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("exam_id", examId);
                        editor.putString("exam_title", examTitle);

                        editor.apply();


                    } catch (JSONException e) {
                        Log.e("error", e.toString());
                        //show error View
                        networkButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkText.setText("مشکل در بارگذاری سوالات");

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //show error View
                networkButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkProgress.setVisibility(View.GONE);

                networkText.setText("ارتباط با سرور برقرار نمی باشد.");


                networkLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Builds the answer string, saves it locally under "keys" and posts it to the server's
     * autosave endpoint. The server must reply exactly "OK" for success; any other reply or a
     * network failure shows the failure status.
     */
    public void autosave() {

        Log.e("autosave", "begin");
        SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = userPrefs.getString("id","0");
        String hashKey = userPrefs.getString("student_hash","0");
        String baseUrl = application.getServerUrl();

        AsyncHttpClient client = new AsyncHttpClient();




        // One character per answer: a blank for 0, otherwise the value. Example: keys [2, 0, 4]
        // give "2 4".
        StringBuffer keyString = new StringBuffer();
        for (int i = 0; i < answerKeys.size(); i++) {

            int k = answerKeys.get(i);

            if (k == 0) {
                keyString.append(" ");
            } else {
                keyString.append(k);
            }
        }


        // The local copy is written before the request, so it is kept even when the upload fails.
        answers = keyString.toString();

        SharedPreferences prefs = context.getSharedPreferences("exam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("keys",answers);
        editor.apply();

        RequestParams params = new RequestParams();
        params.put("answers_array", answers);

        client.post(baseUrl + "?clipboard_update=1" + "&exam_id=" + examId + "&student_id=" + userid + "&student_hash=" + hashKey  , params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                        handler.removeCallbacks(hideAutosaveTask);
                        if (autosaveText.getVisibility() == View.VISIBLE) {
                            handler.removeCallbacks(hideAutosaveTask);
                            autosaveText.setVisibility(View.INVISIBLE);
                            autosaveImage.setVisibility(View.INVISIBLE);
                        }
                        autosaveProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String responseBodyStr = "";
                        try {
                            responseBodyStr = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {

                            Log.e("autosave", e.toString());
                        }
                        Log.e("autosave", responseBodyStr);

                        if (responseBodyStr.equals("OK")) {

                            Log.e("autosave", responseBodyStr);
                            showAutosaveStatus(true);

                        } else {

                            Log.e("autosave", responseBodyStr);
                            showAutosaveStatus(false);


                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        Log.e("autosave   fail", error.toString());

                        showAutosaveStatus(false);

                    }
                });
    }

    /**
     * Builds the answer string the same way as autosave and posts it as the final submission. "OK"
     * and "DUP" both clear the "exam" preferences and leave the screen; any other reply shows an
     * error and keeps the exam open so the user can send again.
     */
    public void submitAnswers() {



        StringBuffer keyString = new StringBuffer();
        for (int i = 0; i < answerKeys.size(); i++) {

            int k = answerKeys.get(i);

            if (k == 0) {
                keyString.append(" ");
            } else {
                keyString.append(k);
            }
        }

        answers = keyString.toString();


        SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);


        String userid = userPrefs.getString("id","0");
        String hashKey = userPrefs.getString("student_hash","0");
        String baseUrl = application.getServerUrl();


        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("answers", answers);


        client.post(baseUrl + "?send_answers_exam_id=" + examId + "&student_id=" + userid + "&student_hash=" + hashKey , params, new AsyncHttpResponseHandler() {
            // Runs before the reply: shows the blocking dialog and stores the answers under
            // "exam-" plus the exam id in the user preferences, so that entry is written even if
            // the submission fails.
            @Override
            public void onStart() {

                progressDialog.show();

                SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor userEditor = userPrefs.edit();
                userEditor.putString("exam-" + examId, answers);
                userEditor.apply();

            }

            @Override
            public void onFinish() {

                progressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseBodyStr = "";
                try {
                    responseBodyStr = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {


                }

                if (responseBodyStr.equals("OK")) {

                    Toast.makeText(context, "پاسخنامه با موفقیت ارسال شد.", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = context.getSharedPreferences("exam", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.apply();

                    if (getActivity() != null) getActivity().onBackPressed();

                } else if (responseBodyStr.equals("DUP")) {
                    Toast.makeText(context, "شما قبلا در این آزمون شرکت کرده اید.", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = context.getSharedPreferences("exam", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();

                    editor.apply();

                    if (getActivity() != null) getActivity().onBackPressed();
                } else {
                    Toast.makeText(context, "ارسال پاسخنامه با خطا مواجه شده است", Toast.LENGTH_SHORT).show();
                }
                // Posted after every server reply, whether or not the submission was accepted.
                EventBus.getDefault().post(new exam_list_notify());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "ارتباط با سرور برقرار نمی باشد!", Toast.LENGTH_LONG).show();

            }
        });
    }
}
