/*
 * Shows the student's list of exam reports. onCreateView sets up a collapsing toolbar with back
 * and refresh, a loading layout (shimmer, message, retry button) and the RecyclerView, then calls
 * loadResults. loadResults sends one GET with the stored student id and hash plus client details.
 * Depending on the reply, its callbacks show an update-required dialog, an empty-list message, the
 * parsed list through MyexamResultRecyclerViewAdapter, or a retry state for bad replies and
 * network failures. The refresh menu uses showState and showWithAnimation to reset the screen and
 * replay the row animation around a new load.
 */
package ir.ixvaRel.App.ExamResults;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import cz.msebera.android.httpclient.Header;

import ir.ixvaRel.App.Models.ExamResultModel;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment representing a list of Items.
 */
public class examResultFragment extends Fragment {

    /**
     * The context comes from the inflated view. loadResults and its callbacks use it later for
     * preferences, toasts, the dialog and the adapter.
     */
    public Context context;
    public TextView networkText;
    public ImageButton networkRetryButton;
    public ConstraintLayout networkLayout;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView resultsRecycler;
    /**
     * Each successful load clears and refills this list, and the adapter receives the same
     * instance.
     */
    public List<ExamResultModel> results = new ArrayList<>();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public examResultFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examresult_list, container, false);
        context = view.getContext();

//=========Define network layout===================================================================
        networkLayout = view.findViewById(R.id.network_layout);

        networkText = view.findViewById(R.id.network_tv);
        // At first the message and retry button are hidden and the shimmer shows, so the screen
        // opens in its loading look.
        networkText.setVisibility(View.INVISIBLE);
        networkRetryButton = view.findViewById(R.id.network_ib);
        networkRetryButton.setVisibility(View.INVISIBLE);

        shimmerLayout = view.findViewById(R.id.online_exam_shimmer);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Retry restores the loading look and reloads. The list itself is hidden by onStart once
        // the request begins.
        networkRetryButton.setOnClickListener(v -> {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            networkRetryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            loadResults();
        });


        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("کارنامه تفضیلی");
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.white));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.refresh);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Refresh switches to the loading state and starts a new request. It then replays
                // the animation on the adapter already set, which at that moment still holds the
                // previous results, because the request answers later.
                if (menuItem.getItemId() == R.id.action_refresh) {
                    showState("progress");
                    loadResults();
                    showWithAnimation(resultsRecycler);
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });

        // This field is assigned after the listeners that use it. Those listeners run only after
        // onCreateView returns, by which time it is set.
        resultsRecycler = view.findViewById(R.id.exam_result_rv);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(context));
        // The layout manager must be set before loadResults, because a successful reply only sets
        // the adapter.
        loadResults();
        return view;
    }

    /**
     * The value progress shows the shimmer and hides the message, retry button and list. Any other
     * value shows the list and hides the whole loading layout.
     */
    public final void showState(String answer){
        if (answer.equals("progress")){
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            networkRetryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            resultsRecycler.setVisibility(View.GONE);
        }else{
            resultsRecycler.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads item_animation as the recycler's layout animation. When an adapter exists, it also
     * redraws all rows and schedules the animation; with no adapter yet, the controller is only
     * attached.
     */
    public final void showWithAnimation(RecyclerView recycler_view){
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recycler_view.getContext(), R.anim.item_animation);
        recycler_view.setLayoutAnimation(controller);
        if (recycler_view.getAdapter() != null){
            recycler_view.getAdapter().notifyDataSetChanged();
            recycler_view.scheduleLayoutAnimation();
        }
    }

    public final void loadResults() {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing id falls back to nothing!, which triggers a toast asking the user to log in
        // again. The request is still built, with that text as the student id.
        String id = preferences.getString("id", "nothing!");
        if (id.equals("nothing!")) {
            Toast.makeText(context, "لطفا دوباره لاگین کنید", Toast.LENGTH_SHORT).show();
        }
        String student_hash = preferences.getString("student_hash", "0");
        String url = application.getServerUrl();
        //قرار گرفتن پارامترهای اضاف در داخل درخواست
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        int versionCode = 3;
        String versionName = "1.3";
        int androidSdk = Build.VERSION.SDK_INT;
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        String param = "&device_id=" + device + "&version_code=" + versionCode + "&version_name=" + versionName +
                "&android_sdk=" + androidSdk + "&device=" + model;//for end param
        // For server URL S, student 7 and hash h, this gives
        // S?get_results_list=1&student_id=7&student_hash=h&device_id=... followed by the version,
        // SDK and device fields.
        url = url + "?get_results_list=1" + "&student_id=" + id + "&student_hash=" + student_hash + param;
        ProgressDialog loadingDialog = new ProgressDialog(context);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Every request, including the first, starts with the list hidden and the loading
                // layout shown.
                resultsRecycler.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingDialog.dismiss();
                String answer = "";
                try {
                    answer = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // STOPED and empty are plain-text replies, so both are checked before JSON
                // parsing. STOPED opens a dialog asking the user to update the app. Its button
                // handler does nothing, and the loading layout stays as it is.
                if (answer.equals("STOPED")) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(context);
                    dialog.setTopColorRes(R.color.colorPrimaryDark);
                    dialog.titleView.setVisibility(View.VISIBLE);
                    dialog.titleView.setText("داداِستان");
                    dialog.messageView.setVisibility(View.VISIBLE);
                    dialog.messageView.setText("لطفا نرم افزار را به روزرسانی کنید");
                    dialog.setPositiveButton("باشه", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.show();
                } else if (answer.equals("empty")) {
                    networkText.setVisibility(View.VISIBLE);
                    networkText.setText("در حال حاضر، کارنامه ای برای نمایش وجود ندارد");
                    shimmerLayout.setVisibility(View.INVISIBLE);
                    networkRetryButton.setVisibility(View.INVISIBLE);
                    resultsRecycler.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                } else {

                    try {

                        JSONArray array = new JSONArray(answer);
                        Gson gson = new Gson();
                        // Clearing before refilling keeps repeated loads from duplicating rows.
                        results.clear();
                        for (int i = 0; i < array.length(); i++) {
                            ExamResultModel model = gson.fromJson(String.valueOf(array.getJSONObject(i))
                                    , ExamResultModel.class);
                            results.add(model);
                        }
                        // A new adapter is built per load, and it receives this fragment so rows
                        // can find the NavController.
                        resultsRecycler.setAdapter(new MyexamResultRecyclerViewAdapter(
                                results, context, examResultFragment.this));
                        //=============================
                        resultsRecycler.setVisibility(View.VISIBLE);
                        networkLayout.setVisibility(View.GONE);
                        // This replays the recycler's layout animation if one is set.
                        // showWithAnimation is what attaches item_animation in this class.
                        resultsRecycler.scheduleLayoutAnimation();
                    } catch (JSONException jsonException) {
                        // Any reply that is not a JSON array lands here, including the empty
                        // string left by a failed decode, and gets the same retry state as a
                        // network failure.
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        networkRetryButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                        networkLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The shimmer is hidden, and the message and retry button appear, so the user can
                // start loadResults again.
                shimmerLayout.setVisibility(View.INVISIBLE);
                networkRetryButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                networkLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
