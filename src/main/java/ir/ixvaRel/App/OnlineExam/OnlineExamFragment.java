/*
 * Shows the student's allowed online exams in a list, fetched with a GET request and mapped onto
 * OnlineExamsModel objects with Gson. loadExams is the one fetch path: onCreateView calls it once,
 * and the retry button, the refresh menu item and an exam_list_notify event call it again. The
 * reply text picks the outcome: an update dialog, an empty-list message, or a parsed list shown
 * through MyOnlineExamRecyclerViewAdapter. A failed request or a reply that is not a JSON array
 * shows the network error panel instead. That shared panel, holding a shimmer placeholder, a
 * message and a retry button, stands in for the list while loading and on errors.
 */
package ir.ixvaRel.App.OnlineExam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.TextView;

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

import ir.ixvaRel.App.EventBus.exam_list_notify;
import ir.ixvaRel.App.Models.OnlineExamsModel;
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

public class OnlineExamFragment extends Fragment {

    /**
     * Set from getActivity in onCreate, which runs after onAttach, and used by loadExams and the
     * adapter for preferences, dialogs and drawables.
     */
    public Context activity;
    public RecyclerView examList;
    /**
     * Refilled in place by each successful load and handed to each new adapter, so fragment and
     * adapter share one list.
     */
    public List<OnlineExamsModel> exams = new ArrayList<>();
    public ShimmerFrameLayout shimmerLayout;
    public TextView networkText;
    public ImageButton networkButton;
    public ConstraintLayout networkLayout;

    public OnlineExamFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_onlineexam_list, container, false);

        networkLayout = view.findViewById(R.id.network_layout);
        networkText = view.findViewById(R.id.network_tv);
        // Starting state: the shimmer shows as a placeholder, while the message and retry button
        // stay hidden until a load fails.
        networkText.setVisibility(View.INVISIBLE);
        networkButton = view.findViewById(R.id.network_ib);
        networkButton.setVisibility(View.INVISIBLE);
        shimmerLayout = view.findViewById(R.id.online_exam_shimmer);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Retry brings back the loading look (shimmer on, message and button off) before fetching
        // again. The request's onStart then hides the list.
        networkButton.setOnClickListener(v -> {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            networkButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);

            loadExams();
        });


        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle("لیست آزمون ها");
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.white));

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        toolbar.inflateMenu(R.menu.refresh);

        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Refresh switches to the loading look, starts a new request and replays
                        // the item animation on the current adapter, if any. The animation runs
                        // before the new reply arrives, and returning false reports the click as
                        // not handled.
                        int id = item.getItemId();
                        if (id == R.id.action_refresh) {
                            updateLoadingState("progress");
                            loadExams();
                            playLayoutAnimation(examList);

                        }
                        return false;
                    }
                });
        examList = view.findViewById(R.id.exam_rv);
        // The layout manager is set before the first loadExams, so the adapter set in onSuccess
        // can lay out rows.
        examList.setLayoutManager(new LinearLayoutManager(activity));
        loadExams();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Delivered on the main thread because it touches views, and only between onStart and onStop
     * while registered. It swaps the list for the network panel and reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(exam_list_notify event) {
        examList.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);


        loadExams();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so events arriving while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * "progress" shows the shimmer with message and retry button hidden and removes the list from
     * layout. Any other value shows the list and hides the network panel.
     */
    public final void updateLoadingState(String action) {
        if (action.equals("progress")) {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            networkButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            examList.setVisibility(View.GONE);
        } else {
            examList.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the item_animation layout animation on the RecyclerView. With an adapter present, it
     * also notifies the adapter and schedules the animation so rows animate on the next layout;
     * without one, only the controller is stored.
     */
    public final void playLayoutAnimation(RecyclerView rv) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                rv.getContext(), R.anim.item_animation);
        rv.setLayoutAnimation(controller);
        if (rv.getAdapter() != null) {
            rv.getAdapter().notifyDataSetChanged();
            rv.scheduleLayoutAnimation();
        }
    }


    /**
     * Reads the stored student id and hash from the "user" preferences, each defaulting to "0"
     * when absent, and requests the allowed exams. All view changes happen in the handler
     * callbacks below.
     */
    public final void loadExams() {

        SharedPreferences pref = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        String id = pref.getString("id", "0");
        String student_hash = pref.getString("student_hash", "0");

        String url = application.getServerUrl();

        // Starts with "&" so it can be appended straight after the hash parameter.
        String device_page = "&device_id=5454";
        int version_code = 3;
        String version_name = "1.3";
        String android_sdk = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String device = android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL;


        ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncHttpClient client = new AsyncHttpClient();
        // The query is plain concatenation of the request flag, student id and hash, device id,
        // version fields, SDK level and device label. With nothing stored, it carries
        // student_id=0&student_hash=0.
        client.get(url + "?get_allowed_exams=1&student_id=" + id + "&student_hash=" + student_hash + device_page + "&version_code=" +
                        version_code + "&version_name=" + version_name + "&android_sdk=" + android_sdk + "&device="
                        + device,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On a connection failure or error status, the shimmer is turned off and
                        // the message and retry button are turned on, leaving retry as the way
                        // back.
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        networkButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                        networkLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        // Before the request runs, the list is removed from layout and the network
                        // panel takes its place.
                        examList.setVisibility(View.GONE);
                        networkLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressDialog.dismiss();

                        // If decoding fails, str stays empty and falls through to the JSON branch,
                        // where parsing "" throws and shows the network error panel.
                        String str = "";
                        try {
                            str = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }


                        // The server answers "STOPED" when this app version must be updated
                        if (str.equals("STOPED")) {
                            // The title and message views are set directly. The positive button's
                            // listener does nothing of its own, and the panel is left as the
                            // request's onStart set it.
                            LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(activity);
                            lovelyStandardDialog
                                    .setTopColorRes(R.color.colorPrimaryDark)
                                    .titleView.setVisibility(View.VISIBLE);
                            lovelyStandardDialog.titleView.setText("Sample App");
                            lovelyStandardDialog.messageView.setVisibility(View.VISIBLE);
                            lovelyStandardDialog.messageView.setText("لطفا نرم افزار را به روزرسانی کنید");

                            lovelyStandardDialog.setPositiveButton("باشه", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            lovelyStandardDialog.show();

                        } else if (str.equals("empty")) {
                            // An empty reply replaces the shimmer with a message and shows no
                            // retry button. The list stays out of layout.
                            networkText.setVisibility(View.VISIBLE);
                            networkText.setText("در حال حاضر، هیچ آزمون آنلاینی به شما اختصاص نیافته است");
                            shimmerLayout.setVisibility(View.INVISIBLE);
                            networkButton.setVisibility(View.INVISIBLE);
                            examList.setVisibility(View.GONE);
                            networkLayout.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                JSONArray obj = new JSONArray(str);

                                Gson gson = new Gson();

                                // Cleared only after the reply parses as a JSON array, so a reply
                                // that is not an array leaves the previous items in place.
                                exams.clear();

                                for (int i = 0; i < obj.length(); i++) {

                                    // Each element is turned back into JSON text and mapped by
                                    // Gson. A reply of [] gives an empty list, which still takes
                                    // this branch rather than the empty message.
                                    OnlineExamsModel exam = gson.fromJson(String.valueOf(obj.getJSONObject(i)), OnlineExamsModel.class);


                                    exams.add(exam);
                                }


                                // A new adapter is set on every successful load instead of
                                // notifying the old one. scheduleLayoutAnimation replays the
                                // RecyclerView's current layout animation, if one is set.
                                examList.setVisibility(View.VISIBLE);
                                networkLayout.setVisibility(View.GONE);
                                examList.setAdapter(new MyOnlineExamRecyclerViewAdapter(exams, activity, OnlineExamFragment.this));
                                examList.scheduleLayoutAnimation();

                            } catch (JSONException err) {
                                // A reply that cannot be read as a JSON array shows the same
                                // message and retry button as a failed connection.
                                shimmerLayout.setVisibility(View.INVISIBLE);
                                networkButton.setVisibility(View.VISIBLE);
                                networkText.setVisibility(View.VISIBLE);
                                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                                networkLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                });

    }

}
