/*
 * Shows one exam's per-subject quick results. onCreate reads the exam id and title from the
 * fragment arguments, onCreateView builds the views and calls loadResults, and loadResults sends a
 * GET to the server and fills a RecyclerView through quickResultAdapter. A loading layout
 * (progress bar, message, retry button) and the results list take turns on screen, and the
 * response callbacks switch between them. The retry button restores the loading look and calls
 * loadResults again. The results list is reused across loads, and each successful load rebuilds it
 * with a header row first.
 */
package ir.ixvaRel.App.ExamQuickResult;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import ir.ixvaRel.App.Models.ExamQuickResultModel;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamQuickResult extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public ImageButton backButton,networkRetryButton;
    public Context context;
    /**
     * Both are read from the arguments in onCreate: examId is sent as the get_quick_results value
     * and examTitle is shown in the title view.
     */
    public String examId,examTitle;
    public TextView titleView,networkText;
    public ProgressBar networkProgress;
    public ConstraintLayout networkLayout;
    public RecyclerView resultsRecycler;
    /**
     * The adapter built in onSuccess receives this same list instance, and each load clears and
     * refills it.
     */
    public List<ExamQuickResultModel> results = new ArrayList<>();

    public ExamQuickResult() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
            // The keys exam_id and exam_title are expected in the arguments. With no arguments
            // both fields stay null, and string concatenation then puts the text null into the
            // request.
            examId = getArguments().getString("exam_id");
            examTitle = getArguments().getString("exam_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_quick_result, container, false);
        // The context is kept so loadResults and its response handler can read preferences, show
        // toasts and build the adapter after onCreateView returns.
        context = container.getContext();

        resultsRecycler = view.findViewById(R.id.quick_result_rv);

        titleView = view.findViewById(R.id.quick_result_title);
        titleView.setText(examTitle);
        backButton = view.findViewById(R.id.quick_result_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        networkLayout = view.findViewById(R.id.network_layout);
        networkText = view.findViewById(R.id.network_tv);
        // At first the message and retry button are hidden and only the progress bar shows, so the
        // loading layout starts as a spinner.
        networkText.setVisibility(View.INVISIBLE);
        networkRetryButton = view.findViewById(R.id.network_ib);
        networkRetryButton.setVisibility(View.INVISIBLE);

        networkProgress = view.findViewById(R.id.network_pb);
        networkProgress.setVisibility(View.VISIBLE);
        // Retry restores that same spinner state before requesting again, so a second failure can
        // switch it back to the error look.
        networkRetryButton.setOnClickListener(v -> {
            networkText.setVisibility(View.INVISIBLE);
            networkProgress.setVisibility(View.VISIBLE);
            networkRetryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            loadResults();
        });


        // The list stays hidden until a reply parses, and onStart repeats this for every request.
        resultsRecycler.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        loadResults();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void loadResults(){
        // The student id and hash come from the private user preferences. A missing value falls
        // back to the text 0, which is sent as is.
        SharedPreferences preferences = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        String studentId = preferences.getString("id","0");
        String student_hash = preferences.getString("student_hash","0");

        String url = application.getServerUrl();
        int versionCode = 3;
        String versionName = "1.3";
        int androidSdk = Build.VERSION.SDK_INT;
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        // These extra query fields describe the client: the fixed version code 3 and name 1.3, the
        // SDK level, and the manufacturer plus model.
        String param = "&device_id="+"5454"+"&version_code="+versionCode+"&version_name="+versionName+
                "&android_sdk="+androidSdk+"&device="+device;//for end param

        // For server URL S, exam 12, student 7 and hash h, this gives
        // S?get_quick_results=12&student_id=7&student_hash=h&device_id=5454&version_code=3 and so
        // on.
        String finalUrl = url+"?get_quick_results="+examId+"&student_id="+studentId+"&student_hash="+student_hash+param;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(finalUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                resultsRecycler.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String answer = "";
                try {
                    // If decoding throws, answer stays empty. The JSONArray constructor below
                    // rejects an empty string, so that case ends in the retry state.
                    answer = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // NOKEYS is a plain-text reply, not JSON, so it is checked before parsing. In that
                // case only a toast is shown and the views keep their current state.
                if (answer.equals("NOKEYS")){
                    Toast.makeText(context, "کلید آزمون بارگزاری نشده است", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONArray array = new JSONArray(answer);
                        Gson gson = new Gson();
                        // Clearing first keeps repeated loads from retries from stacking duplicate
                        // rows.
                        results.clear();
                        // The synthetic header row carries the column labels. quickResultAdapter
                        // styles position 0 differently, so this row must stay at index 0.
                        ExamQuickResultModel header = new ExamQuickResultModel();
                        header.setTitle("عنوان درس");
                        header.setPercent("درصد");
                        header.setScore("نمره");
                        results.add(header);
                        for (int i =0;i<array.length();i++){
                            // Each array element is turned back into a JSON string and mapped by
                            // Gson onto the model's fields by name.
                            ExamQuickResultModel model = gson.fromJson(String.valueOf(array.getJSONObject(i)),ExamQuickResultModel.class);
                            results.add(model);
                        }
                        //===
                        resultsRecycler.setVisibility(View.VISIBLE);
                        networkLayout.setVisibility(View.GONE);
                        // A new layout manager and adapter are set on every successful load,
                        // replacing the previous ones.
                        resultsRecycler.setLayoutManager(new LinearLayoutManager(context));
                        //===
                        resultsRecycler.setAdapter(new quickResultAdapter(results,context));
                    }catch (JSONException e){
                        // Any reply that is neither NOKEYS nor a JSON array lands here and shows
                        // the same retry state as a network failure.
                        networkProgress.setVisibility(View.INVISIBLE);
                        networkRetryButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                        networkLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
            @Override

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The spinner stops, and the message and retry button appear, so the user can
                // start loadResults again.
                networkProgress.setVisibility(View.INVISIBLE);
                networkRetryButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                networkLayout.setVisibility(View.VISIBLE);
            }

        });
    }
}
