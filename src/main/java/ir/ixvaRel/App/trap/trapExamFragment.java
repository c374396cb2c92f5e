/*
 * Loads the logged-in student's trap exam results with a GET request whose query carries the
 * stored id and hash plus device details. The reply is either a marker word or a JSON array. The
 * array is mapped to ExamResultModel items, and only items with a trap link are kept for
 * MytrapExamRecyclerViewAdapter. The screen switches between a shimmer placeholder, a message with
 * an optional retry button, and the list, by toggling the network layout and the list view.
 * Loading starts in onCreateView and again on retry or the refresh menu item.
 */
package ir.ixvaRel.App.trap;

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

public class trapExamFragment extends Fragment {

    /**
     * Every adapter made in loadExamResults shares this list. It is cleared and refilled on each
     * successful JSON reply.
     */
    public List<ExamResultModel> examResults = new ArrayList<>();
    public RecyclerView resultList;
    public Context context;
    public TextView networkText;
    public ConstraintLayout networkLayout;
    public ImageButton retryButton;
    public ShimmerFrameLayout shimmerLayout;

    public trapExamFragment() {

    }

    /**
     * Static entry to showState, called from the toolbar menu listener.
     */
    public static void showStateOf(trapExamFragment fragment, String state) {
        fragment.showState(state);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examresult_list, container, false);
        context = view.getContext();
        networkLayout = view.findViewById(R.id.network_layout);

        networkText = view.findViewById(R.id.network_tv);
        // The initial state shows the shimmer with the message and retry button hidden, matching a
        // load in progress.
        networkText.setVisibility(View.INVISIBLE);

        retryButton = view.findViewById(R.id.network_ib);
        retryButton.setVisibility(View.INVISIBLE);

        shimmerLayout = view.findViewById(R.id.online_exam_shimmer);
        shimmerLayout.setVisibility(View.VISIBLE);

        // Retry restores the loading state before asking the server again.
        retryButton.setOnClickListener((View v) -> {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            loadExamResults();
        });

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("کارنامه تله");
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
                if (menuItem.getItemId() == R.id.action_refresh) {
                    showStateOf(trapExamFragment.this, "progress");
                    loadExamResults();
                    // animateList runs right after the request starts, so it animates the rows of
                    // the current adapter. The new rows arrive later, when onSuccess sets a fresh
                    // adapter.
                    animateList(resultList);
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });


        resultList = view.findViewById(R.id.exam_result_rv);
        resultList.setLayoutManager(new LinearLayoutManager(context));

        // The first load starts as soon as the view is built, so the list and context fields must
        // be set before this call.
        loadExamResults();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only the string "progress" selects the loading state: list hidden, network layout shown with
     * the shimmer and no message or retry. Any other string shows the list and hides the network
     * layout.
     */
    public final void showState(String state) {
        if (state.equals("progress")) {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The item animation becomes the list's layout animation. Notifying the adapter forces a
     * relayout, so scheduleLayoutAnimation replays on the current rows. With no adapter, only the
     * animation is set.
     */
    public final void animateList(RecyclerView recyclerView) {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.item_animation);
        recyclerView.setLayoutAnimation(animation);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public final void loadExamResults() {
        // The id and hash come from the "user" preferences. A missing id shows a toast, but the
        // request is still built with the "nothing!" value.
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String studentId = prefs.getString("id", "nothing!");
        if (studentId.equals("nothing!")) {
            Toast.makeText(context, "لطفا دوباره لاگین کنید", Toast.LENGTH_SHORT).show();
        }
        String studentHash = prefs.getString("student_hash", "0");
        String url = application.getServerUrl();

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        int versionCode = 3;
        String versionName = "1.3";
        int sdk = Build.VERSION.SDK_INT;
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        // The values are appended as they are. For example, id 12 and hash ab give
        // "?get_results_list=1&student_id=12&student_hash=ab&device_id=...", followed by the
        // version, SDK and device values.
        url += "?get_results_list=1&student_id=" + studentId + "&student_hash=" + studentHash +
                "&device_id=" + android_id + "&version_code=" + versionCode
                + "&version_name=" + versionName + "&android_sdk=" + sdk + "&" +
                "device=" + deviceName;
        ProgressDialog pd = new ProgressDialog(context);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pd.dismiss();
                String response = "";
                try {
                    // If decoding fails, the response stays "". It then reaches the JSON branch,
                    // where parsing throws and the connection message is shown.
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //ignore
                }
                // The reply has three kinds. "STOPED" opens a dialog asking the user to update.
                // "empty" shows a no-results message without retry. Any other reply is parsed as a
                // JSON array.
                if (response.equals("STOPED")) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(context);
                    dialog.setTopColorRes(R.color.colorPrimaryDark);
                    dialog.titleView.setVisibility(View.VISIBLE);
                    dialog.titleView.setText("\u062f\u0627\u062f\u0627\u0650\u0633\u062a\u0627\u0646");
                    dialog.messageView.setVisibility(View.VISIBLE);
                    dialog.messageView.setText("لطفا نرم افزار را به روزرسانی کنید");
                    dialog.setPositiveButton("باشه", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // The loading views that onStart set are left as they are behind this dialog.
                    dialog.show();
                } else if (response.equals("empty")) {
                    networkText.setVisibility(View.VISIBLE);
                    networkText.setText("در حال حاضر، کارنامه ای برای نمایش وجود ندارد");
                    shimmerLayout.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.INVISIBLE);
                    resultList.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONArray responseArray = new JSONArray(response);
                        Gson gson = new Gson();
                        // Clearing first keeps a reload from appending the previous rows a second
                        // time.
                        examResults.clear();
                        for (int i = 0; i < responseArray.length(); i++) {
                            // Each object is turned back into text and mapped by Gson onto
                            // ExamResultModel fields.
                            ExamResultModel model = gson.fromJson(
                                    String.valueOf(responseArray.getJSONObject(i)),
                                    ExamResultModel.class);
                            // Items whose trap link is "" are dropped, because a tap on a row
                            // opens that link. Five objects with two empty links give three rows.
                            if(!model.getLinkTrap().equals("")) {
                                examResults.add(model);
                            }
                        }
                        // A new adapter is made on each load, wrapping the same shared list.
                        resultList.setAdapter(new MytrapExamRecyclerViewAdapter(examResults, context,
                                trapExamFragment.this));
                        resultList.setVisibility(View.VISIBLE);
                        networkLayout.setVisibility(View.GONE);
                        resultList.scheduleLayoutAnimation();
                    } catch (JSONException e) {
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                        networkLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network error or an error status stops the shimmer and shows the message with
                // retry.
                shimmerLayout.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                networkLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                // onStart runs before the request goes out and hides the list while the network
                // layout shows the loading state.
                resultList.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
