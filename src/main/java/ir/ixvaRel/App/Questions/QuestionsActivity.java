/*
 * Runs one exam session: it loads the exam's questions from the server, shows them in a list with
 * a countdown in minutes, autosaves the whole answer set after every change and finally submits
 * it. onCreate checks the stored login key, wires the views and calls loadQuestions, whose success
 * handler fills questions and keys side by side, sets remainingMinutes and starts timerTask.
 * Answer changes arrive as question_auto_save events on the main thread; they update keys and call
 * autosaveAnswers, whose result updateAutosaveStatus shows for five seconds. sendAnswers encodes
 * keys the same way, posts them, and on an OK or DUP reply clears the "exam" preferences and
 * leaves the screen.
 */
package ir.ixvaRel.App.Questions;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ixvaRel.App.EventBus.exam_list_notify;
import ir.ixvaRel.App.EventBus.question_auto_save;
import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Login.LoginActivity;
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

public class QuestionsActivity extends AppCompatActivity  {
    /**
     * Created while the activity is constructed; it runs timerTask once a minute, and onDestroy
     * removes that task from it.
     */
    public Handler timerHandler=new Handler();
    /**
     * Assigned only when loadQuestions starts a countdown, so it stays null if the exam's time was
     * already up on load.
     */
    public Runnable timerTask;
    public RecyclerView questionsRecycler;
    public String examId;
    public String examTitle;
    public MyquestionfragmentitemRecyclerViewAdapter adapter;
    public int remainingMinutes;
    public FastScroller fastScroller;
    public Context context;
    /**
     * One answer index per question, in the same order as questions; 0 means unanswered.
     * loadQuestions seeds it and onMessageEvent overwrites single positions.
     */
    public List<Integer> keys=new ArrayList<>();
    /**
     * Handed to the adapter in onCreate and cleared and refilled in place by loadQuestions.
     */
    public List<QuestionModel> questions=new ArrayList<>();
    public TextView autosaveText;
    public ImageView autosaveImage;
    public ProgressBar autosaveProgress;
    /**
     * Becomes true when the server reports no remaining minutes; it is then passed to
     * adapter.setReadOnly.
     */
    public boolean timeUp=false;
    public TextView titleText;
    public TextView timeText;
    /**
     * Schedules hideAutosaveTask so the autosave status disappears a few seconds after the latest
     * result.
     */
    public Handler autosaveHandler;
    public Button sendButton;
    public ImageButton fontSizeButton;

    /**
     * Last encoded answer string, written by autosaveAnswers and sendAnswers; the submit handler's
     * onStart reads it to store a local copy.
     */
    public String keyValue;
    public ProgressDialog sendProgressDialog;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Loading and error panel shown in place of coordinatorLayout while questions load or after
     * loading fails.
     */
    public ConstraintLayout networkLayout;
    public TextView networkText;
    public ImageButton networkRetryButton;
    public ProgressBar networkProgress;
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its view inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.Companion.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
//get bundle data
        Bundle extras=getIntent().getExtras();
        // Without extras, examId and examTitle stay null and are still used to build the request
        // URL and the title.
        if(extras!=null){
           examId=extras.getString("exam_id");
           examTitle=extras.getString("exam_title");
        }
        context=this;
// initialize ;)
        sendProgressDialog=new ProgressDialog(context);
        sendProgressDialog.setMessage("در حال ارسال پاسخنامه");
        sendProgressDialog.setIndeterminate(true);
        sendProgressDialog.setCancelable(false);
        autosaveHandler=new Handler();
//check user exist
        String device_id= Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences userprefs =context.getSharedPreferences("user", Context.MODE_PRIVATE);
        if(userprefs.contains("student_code")){
            String user_id=userprefs.getString("id","nothing!");
            String login_key=userprefs.getString("login_key","nothing!");
            String key=user_id+device_id+"YOUR_LOGIN_SALT";
            md5 m=new md5();
            key=m.hash(key);
            if(!login_key.equals(key)){
                Intent login=new Intent(QuestionsActivity.this,LoginActivity.class);
                startActivity(login);
                finish();
                return;
            }
        }else{
            Intent login=new Intent(QuestionsActivity.this,LoginActivity.class);
            startActivity(login);
            finish();
            return;
        }

// end user exist
        timeUp=false;
        // The adapter starts with the still empty list and timeUp false; its read-only state is
        // updated with setReadOnly once the server reply is parsed.
        adapter = new MyquestionfragmentitemRecyclerViewAdapter(questions,timeUp);

        titleText=findViewById(R.id.question_activity_title);
        titleText.setText(FaNum.toPersianDigits(examTitle));
        timeText=findViewById(R.id.question_activity_time);
        autosaveText=findViewById(R.id.question_activity_autosave_tv);
        autosaveProgress=findViewById(R.id.question_activity_autosave_pb);
        autosaveImage=findViewById(R.id.question_activity_autosave_img);
        sendButton=findViewById(R.id.acitivity_questions_send_answers_btn);
        // Submitting needs confirmation: only the positive button calls sendAnswers, and the
        // negative button just closes the dialog.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                AlertDialog dialog=builder.create();
                dialog.setMessage("آیا از ارسال پاسخنامه و اتمام آزمون خود اطمینان دارید؟");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAnswers();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });
        fontSizeButton=findViewById(R.id.acitivity_questions_fontsize_btn);
        fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });
        coordinatorLayout=findViewById(R.id.question_act_coordinator);
        //noconnection layout
        networkLayout=findViewById(R.id.network_layout);
        networkText=findViewById(R.id.network_tv);
        // Initial panel state is loading: spinner shown, message and retry button hidden until a
        // request fails.
        networkText.setVisibility(View.INVISIBLE);
        networkRetryButton=findViewById(R.id.network_ib);
        networkRetryButton.setVisibility(View.INVISIBLE);
        networkProgress=findViewById(R.id.network_pb);
        networkProgress.setVisibility(View.VISIBLE);
        // Retry puts the panel back into its loading state before requesting the questions again.
        networkRetryButton.setOnClickListener(view -> {
            networkText.setVisibility(View.INVISIBLE);
            networkProgress.setVisibility(View.VISIBLE);
            networkRetryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            loadQuestions();
        });
        //end no connection layout
        questionsRecycler=findViewById(R.id.questions_rv);
        questionsRecycler.setLayoutManager(new LinearLayoutManager(context));
        questionsRecycler.setAdapter(adapter);
        // Keeps up to ten off-screen rows bound, so scrolling back to nearby questions does not
        // rebind them.
        questionsRecycler.setHasFixedSize(true);
        questionsRecycler.setItemViewCacheSize(10);
        fastScroller=findViewById(R.id.fastscroll_exam);
        fastScroller.setRecyclerView(questionsRecycler);
        Log.e("exam ID",examId);

        loadQuestions();
        // Restores the saved font size index (default 1); this runs after the adapter exists
        // because applyFontSize passes sizes to it and writes the index back.
        applyFontSize(context.getSharedPreferences("utils",context.MODE_PRIVATE).getInt("font_size",1));
    }
    @Override
    public void onDestroy(){
        // Stops the countdown so no tick touches views after destruction, then posts
        // exam_list_notify so subscribers can refresh their exam list.
        timerHandler.removeCallbacks(timerTask);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new exam_list_notify());
        super.onDestroy();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground, so registration is
        // guarded; unregistering happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    /**
     * Runs on the main thread; event.questionId is used directly as the position in keys, and
     * every single change triggers an autosave of the full answer set.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(question_auto_save event) {
        keys.set(event.questionId,event.answerIndex);
        Log.e(event.questionId+" ",event.answerIndex+"");
        autosaveAnswers();
    }

    /**
     * Requests the exam's questions with GET, passing the exam id, student id and student hash as
     * query parameters; missing preference values are sent as "0".
     */
    public void loadQuestions(){
        SharedPreferences userprefs =context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String student_id=userprefs.getString("id","0");
        String student_hash=userprefs.getString("student_hash","0");
        String url= application.getServerUrl();
        final ProgressDialog p=new ProgressDialog(context);

        AsyncHttpClient client=new AsyncHttpClient();
        url=url+"?get_questions_exam_id="+examId+"&student_id="+student_id+"&student_hash="+student_hash;
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                // While the request runs, the question area is hidden and the network panel is
                // shown.
                coordinatorLayout.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                p.dismiss();
                String response="";
                try {
                    response=new String(responseBody,"UTF-8");
                }catch (UnsupportedEncodingException e){

                }
                // The server answers some cases with a plain-text word instead of JSON: empty,
                // NOTSTARTED, ENDED and DUP each show a message and leave through onBackPressed.
                // Any other body is parsed as JSON.
                if(response.equals("empty")){
                    Toast.makeText(context, "بارگذاری سوالات با خطا مواجه شده است", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }else if(response.equals("NOTSTARTED")){
                    Toast.makeText(context, "آزمون هنوز شروع نشده است", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }else if(response.equals("ENDED")){
                    Toast.makeText(context, "زمان شرکت در آزمون به پایان رسیده است", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }else if(response.equals("DUP")){
                    Toast.makeText(context, "شما قبلا در این آزمون شرکت کرده اید", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }else {

                    try {
                        JSONObject object=new JSONObject(response);
                        Gson gson=new Gson();

                        // Expected JSON: an integer "remain" in minutes and a "content" array of
                        // question objects. For example remain 0 or less sets timeUp, so no
                        // countdown is started.
                        remainingMinutes=object.getInt("remain");
                        if(remainingMinutes<=0)
                            timeUp=true;
                        JSONArray content=object.getJSONArray("content");
                        // Both lists are cleared before refilling so a retry does not duplicate
                        // rows; keys[i] pairs with questions[i] and is seeded with the answer the
                        // server returns, so earlier answers reappear.
                        questions.clear();
                        keys.clear();
                        for (int i=0;i<content.length();i++){

                            QuestionModel questionModel=gson.fromJson(String.valueOf(content.getJSONObject(i)), QuestionModel.class);
                            questions.add(questionModel);
                            keys.add(i,questionModel.getAnswer());

                        }
                        // Setting the adapter again makes the RecyclerView rebind all rows from
                        // the refilled list.
                        questionsRecycler.setAdapter(adapter);
                        timeText.setText(FaNum.toPersianDigits(remainingMinutes+" دقیقه"));
                        // Under ten minutes the time turns red; remain 9 is red at once, remain 10
                        // turns red after the first tick.
                        if(remainingMinutes<10){
                            timeText.setTextColor(ContextCompat.getColor(context,R.color.red));
                        }
                        adapter.setReadOnly(timeUp);
                        final int delay=60000; //1000 = 1second
                        // Countdown: the first tick runs after 60 seconds and each tick while time
                        // remains subtracts one minute and posts itself again. Example with remain
                        // 2: at 60 s it shows 1, at 120 s it shows 0 and reposts, and at 180 s the
                        // else branch shows the time-up message and makes the list read-only.
                        if(!timeUp)
                         timerHandler.postDelayed(timerTask = new Runnable() {
                            public void run() {

                                if(remainingMinutes>0) {
                                    remainingMinutes--;
                                    timeText.setText(FaNum.toPersianDigits(remainingMinutes+" دقیقه"));
                                    if(remainingMinutes<10){
                                        timeText.setTextColor(ContextCompat.getColor(context,R.color.red));
                                    }
                                    timerHandler.postDelayed(this, delay);
                                }else{
                                    autosaveText.setVisibility(View.VISIBLE);
                                    autosaveText.setText("زمان شما به پایان رسید! پاسخنامه را ارسال کنید.");
                                    autosaveText.setTextColor(ContextCompat.getColor(context,R.color.red));
                                    adapter.setReadOnly(true);
                                    timerHandler.removeCallbacks(timerTask);
                                }
                            }
                        }, delay);
                        else {
                            //time ended
                            timeText.setTextColor(getResources().getColor(R.color.red));
                            autosaveText.setVisibility(View.VISIBLE);
                            autosaveText.setText("زمان شما به پایان رسید! پاسخنامه را ارسال کنید.");
                            autosaveText.setTextColor(ContextCompat.getColor(context,R.color.red));
                        }
                        // Parsing succeeded, so the question area replaces the network panel.
                        coordinatorLayout.setVisibility(View.VISIBLE);
                        networkLayout.setVisibility(View.GONE);

                        // Remembers which exam is open in the "exam" preferences; sendAnswers
                        // clears these after an OK or DUP reply.
                        SharedPreferences examprefs=context.getSharedPreferences("exam",context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=examprefs.edit();
                        editor.putString("exam_id",examId);
                        editor.putString("exam_title",examTitle);
                        editor.apply();
                    }catch (JSONException o){
                        Log.e("error",o.toString());
                        networkRetryButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkText.setText("مشکل در بارگذاری سوالات");
                        networkLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                networkRetryButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkProgress.setVisibility(View.GONE);
                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                networkLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Picker values 0 to 4 map to the five labels and start at the saved index (default 1). Save
     * applies the chosen index, cancel changes nothing, and the shown dialog is returned.
     */
    public Dialog showFontSizeDialog(){
        final NumberPicker picker=new NumberPicker(context);
        picker.setMaxValue(4);
        picker.setMinValue(0);
        String[] values={"کوچک","متوسط","بزرگ","خیلی بزرگ","خیلی بزرگتر"};
        picker.setDisplayedValues(values);
        picker.setValue(context.getSharedPreferences("utils",context.MODE_PRIVATE).getInt("font_size",1));

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setView(picker);
        builder.setMessage("سایز نوشته را انتخاب کنید:");
        builder.setPositiveButton("ذخیره", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value=picker.getValue();
                applyFontSize(value);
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
     * Maps an index to title and content text sizes, for example 1 gives 18 and 14 and 4 gives 24
     * and 36, hands them to the adapter, and saves the index as font_size in "utils" so the next
     * onCreate restores it.
     */
    public void applyFontSize(int value){
        int title=24;
        int content=1;
        switch (value){
            case 0:
                title=12;
                content=10;
                break;
            case 1:
                title=18;
                content=14;
                break;
            case 2:
                title=24;
                content=18;
                                break;
            case 3:
                title=24;
                content=24;
               break;
            case 4:
                title=24;
                content=36;
                break;
            default:
                title=1;
                break;
        }
        adapter.setTextSizes(title,content);
        SharedPreferences utilPrefs=context.getSharedPreferences("utils",context.MODE_PRIVATE);
        SharedPreferences.Editor editor=utilPrefs.edit();
        editor.putInt("font_size",value);
        editor.apply();
    }

    /**
     * Encodes keys as one string: each 0 becomes a space and any other value is appended as its
     * decimal digits. For example keys [2, 0, 4] give "2 4".
     */
    public void autosaveAnswers(){
        Log.e("autosave","begin");
        SharedPreferences userPrefs=context.getSharedPreferences("user",context.MODE_PRIVATE);
        String student_id=userPrefs.getString("id","0");
        String student_hash=userPrefs.getString("student_hash","0");
        String url= application.getServerUrl();

        SharedPreferences examPrefs=context.getSharedPreferences("exam",context.MODE_PRIVATE);
        StringBuffer result=new StringBuffer();
        for (int i=0;i<keys.size();i++){
            int k=keys.get(i);
            if(k==0)
                result.append(" ");
            else
                result.append(k);
        }

        // The string is saved under "keys" in the "exam" preferences before the request, so the
        // local copy exists even if the upload fails.
        keyValue=result.toString();
        SharedPreferences.Editor editor=examPrefs.edit();
        editor.putString("keys",keyValue);
        editor.apply();

        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("answers_array",keyValue);
        // Sent as form field answers_array in a POST to the server URL with clipboard_update=1,
        // the exam id and the student credentials.
        url=url+"?clipboard_update=1&exam_id="+examId+"&student_id="+student_id+"&student_hash="+student_hash;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Each new upload cancels any pending hide and clears the previous status so only
                // the spinner shows while it runs.
                autosaveHandler.removeCallbacks(hideAutosaveTask);
                //remove prev saved
                if(autosaveText.getVisibility()==View.VISIBLE){
                    autosaveHandler.removeCallbacks(hideAutosaveTask);
                    autosaveText.setVisibility(View.INVISIBLE);
                    autosaveImage.setVisibility(View.INVISIBLE);
                }
                //end remove prev saved
                autosaveProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response="";
                try {
                    response=new String(responseBody,"UTF-8");
                }catch (UnsupportedEncodingException e){
                    Log.e("autosave",e.toString());
                }
                Log.e("autosave",response);
                // Only a body of exactly OK counts as saved; any other body, like a failed
                // request, shows the error status.
                if(response.equals("OK")){
                    updateAutosaveStatus(QuestionsActivity.this,true);
                }else {
                    updateAutosaveStatus(QuestionsActivity.this,false);
                }
                Log.e("key size **********",keys.size()+"");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("autosave   fail",error.toString());
                updateAutosaveStatus(QuestionsActivity.this,false);
            }
        });
    }

    /**
     * Hides the status text and icon; updateAutosaveStatus posts it five seconds after each
     * result.
     */
    public Runnable hideAutosaveTask=new Runnable() {
        @Override
        public void run() {
            autosaveText.setVisibility(View.INVISIBLE);
            autosaveImage.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Static and given the activity explicitly. Cancelling before posting keeps a single pending
     * hide, so the status stays visible five seconds after the latest result. Both branches hide
     * the spinner; success shows the icon and text, failure hides the icon and shows red text.
     */
    public static void updateAutosaveStatus(final QuestionsActivity context,Boolean result){
        context.autosaveHandler.removeCallbacks(context.hideAutosaveTask);
        context.autosaveHandler.postDelayed(context.hideAutosaveTask,5000);
        if(result){
            context.autosaveProgress.setVisibility(View.INVISIBLE);
            context.autosaveText.setVisibility(View.VISIBLE);
            context.autosaveImage.setVisibility(View.VISIBLE);
            context.autosaveText.setText("ذخیره خودکار انجام شد");
            context.autosaveText.setTextColor(context.getResources().getColor(R.color.me_color));
        }else{
            context.autosaveProgress.setVisibility(View.INVISIBLE);
            context.autosaveText.setVisibility(View.VISIBLE);
            context.autosaveImage.setVisibility(View.INVISIBLE);
            context.autosaveText.setText("مشکل در ذخیره خودکار !");
            context.autosaveText.setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    /**
     * Encodes keys with the same rules as autosaveAnswers and posts them as form field answers,
     * with send_answers_exam_id in the URL.
     */
    public void sendAnswers() {
        StringBuffer result=new StringBuffer();
        for (int i=0;i<keys.size();i++){
            int k=keys.get(i);
            if(k==0)
                result.append(" ");
            else
                result.append(k);
        }

        keyValue=result.toString();
        SharedPreferences userPrefs=context.getSharedPreferences("user",context.MODE_PRIVATE);
        String student_id=userPrefs.getString("id","0");
        String student_hash=userPrefs.getString("student_hash","0");
        String url= application.getServerUrl();
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("answers",keyValue);
        url=url+"?send_answers_exam_id="+examId+"&student_id="+student_id+"&student_hash="+student_hash;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response="";
                try {
                    response=new String(responseBody,"UTF-8");
                }catch (UnsupportedEncodingException e){

                }
                // OK and DUP both clear every "exam" preference, including the autosaved keys, and
                // leave the screen; any other body keeps them and stays, so the user can send
                // again. exam_list_notify is posted for every reply that reaches onSuccess.
                if(response.equals("OK")){
                    Toast.makeText(context, "پاسخنامه با موفقیت ارسال شد.", Toast.LENGTH_SHORT).show();
                    SharedPreferences examPrefs=context.getSharedPreferences("exam",context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=examPrefs.edit();
                    editor.clear();
                    editor.apply();
                    onBackPressed();
                }else if(response.equals("DUP")){
                    Toast.makeText(context, "شما قبلا در این آزمون شرکت کرده اید.", Toast.LENGTH_SHORT).show();
                    SharedPreferences examPrefs=context.getSharedPreferences("exam",context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=examPrefs.edit();
                    editor.clear();
                    editor.apply();
                    onBackPressed();
                }else{
                    Toast.makeText(context, "ارسال پاسخنامه با خطا مواجه شده است", Toast.LENGTH_SHORT).show();
                }

                EventBus.getDefault().post(new exam_list_notify());
            }

            @Override
            public void onFinish() {
                sendProgressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onStart() {
                // Shows the non-cancelable progress dialog and stores the submitted string in the
                // "user" preferences under "exam-" plus the exam id, for example "exam-12", before
                // any reply arrives.
                sendProgressDialog.show();
                SharedPreferences userprefs =context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=userprefs.edit();
                editor.putString("exam-"+examId,keyValue);
                editor.apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only shows a message; the progress dialog is closed by onFinish
                // and the stored exam preferences stay as they were.
                Toast.makeText(context, "مشکل در اتصال به سرور", Toast.LENGTH_LONG).show();
            }
        });
    }
}
