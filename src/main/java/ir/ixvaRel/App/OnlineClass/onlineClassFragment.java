/*
 * Loads and shows the signed-in student's online classes, from onCreateView, the retry button and
 * the refresh menu item. Each load sends a GET to the app server with credentials from the "user"
 * shared preferences. The response is either a marker string (one opens an update dialog, another
 * means nothing is assigned) or a JSON array of OnlineClassModel. Parsed models get their online
 * flag from their name, are sorted online-first and are handed to
 * MyonlineClassRecyclerViewAdapter. The shimmer, message text, retry button, network layout and
 * list are shown or hidden to mark a pending, failed, empty or filled state. onCreate must run
 * before loadClasses because it sets context, and onCreateView must have assigned every view field
 * the callbacks touch.
 */
package ir.ixvaRel.App.OnlineClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

import ir.ixvaRel.App.Models.OnlineClassModel;
import ir.ixvaRel.App.R;
import ir.ixvaRel.App.application;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class onlineClassFragment extends Fragment {
    public Context context;
    /**
     * This same list is passed to each new adapter and is cleared and refilled on every successful
     * load.
     */
    public List<OnlineClassModel> classes = new ArrayList<>();

    public RecyclerView recyclerView;

    public ShimmerFrameLayout shimmerLayout;
    public ImageButton retryButton;
    public TextView networkText;
    public ConstraintLayout networkLayout;


    public onlineClassFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView, because loadClasses, the layout manager and the adapter
        // all read it.
        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlineclass_list, container, false);

        networkLayout = view.findViewById(R.id.network_layout);
        networkText = view.findViewById(R.id.network_tv);
        // The view starts in the loading state: shimmer visible, message and retry button hidden.
        networkText.setVisibility(View.INVISIBLE);
        retryButton = view.findViewById(R.id.network_ib);
        retryButton.setVisibility(View.INVISIBLE);
        shimmerLayout = view.findViewById(R.id.online_exam_shimmer);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Retry puts back the loading views and sends a new request; the request's onStart keeps
        // the list hidden until a result arrives.
        retryButton.setOnClickListener(v-> {
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            loadClasses();
        });

        //Set toolbar
        CollapsingToolbarLayout collapsingToolbarLayout =view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("کلاس های آنلاین");
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.white));
        Toolbar toolbar =view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Refresh shows the loading state, requests again and replays the item animation on the
        // current adapter at once, before the new data arrives; returning false leaves the click
        // unconsumed.
        toolbar.inflateMenu(R.menu.refresh);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_refresh){
                    showLoadingState("progress");
                    loadClasses();
                    animateRecyclerView(recyclerView);

                }
                return false;
            }
        });




        recyclerView = view.findViewById(R.id.exam_rv);
        // The layout manager is set before the first load so that the adapter set in onSuccess can
        // lay out rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadClasses();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Any state other than "progress" shows the list and hides the network layout; a null state
     * throws from equals.
     */
    public final void showLoadingState(String state){
        if (state.equals("progress")){
            networkText.setVisibility(View.INVISIBLE);
            shimmerLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            networkLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }else{
            recyclerView.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the item layout animation. When an adapter is present, it also marks the data as
     * changed and schedules the animation, so the current rows animate on the next layout. With no
     * adapter, only the animation is attached.
     */
    public final void animateRecyclerView(final RecyclerView view) {
        final Context context = view.getContext();
        final LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.item_animation);
        view.setLayoutAnimation(layoutAnimation);

        if (view.getAdapter() != null) {
            view.getAdapter().notifyDataSetChanged();
            view.scheduleLayoutAnimation();
        }
    }

    public final void loadClasses(){
        final SharedPreferences sh = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // If no credentials are stored, both id and hash fall back to "0" and the request is still
        // sent.
        String student_id = sh.getString("id", "0");
        String student_hash = sh.getString("student_hash", "0");
        // Starts with "&" so it can be appended after the other query parameters; device id and
        // version values are fixed, and the rest comes from the running device's build info.
        String param = "&device_id=" + "5454" + "&version_code=" + 3 + "&version_name=" + "1.3" + "&android_sdk=" + android.os.Build.VERSION.SDK_INT + "&device=" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        String APP_SERVER_URL = application.getServerUrl();
        // With server URL S, id 12 and hash h, the link begins
        // S?class_list=1&student_id=12&student_hash=h&device_id=5454...
        String link = APP_SERVER_URL + "?class_list=1" + "&student_id=" + student_id + "&student_hash=" + student_hash + param;

        final ProgressDialog progress = new ProgressDialog(context);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(link, new AsyncHttpResponseHandler() {

            @Override
            public void onStart(){
                // Hides the list and shows the network layout while the request runs; the failure
                // and result branches decide what it shows afterward.
                recyclerView.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shows the connection-error message and the retry button; the list stays hidden
                // as onStart left it.
                shimmerLayout.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                networkText.setVisibility(View.VISIBLE);
                networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                networkLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progress.dismiss();
                String response = "";
                try {
                    // UTF-8 is always supported in Java, so the catch does not run in practice; an
                    // empty string would take the JSON branch and end in the error state.
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //nothing
                }
                // This marker opens a dialog asking for an app update; its button's listener does
                // nothing, and the loading views stay as onStart set them.
                if (response.equals("STOPED")) {
                    LovelyStandardDialog ld = new LovelyStandardDialog(context);
                    ld.setTopColorRes(R.color.colorPrimaryDark);
                    ld.titleView.setVisibility(View.VISIBLE);
                    ld.titleView.setText("آموزشیار");
                    ld.messageView.setVisibility(View.VISIBLE);
                    ld.messageView.setText("لطفا نرم افزار را به روزرسانی کنید");
                    ld.setPositiveButton("باشه", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ld.show();
                }
                else if (response.equals("empty")) {
                    // Shows a no-assignment message with the shimmer and retry button hidden.
                    networkText.setVisibility(View.VISIBLE);
                    networkText.setText("در حال حاضر، هیچ آزمون آنلاینی به شما اختصاص نیافته است");
                    shimmerLayout.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                }
                else {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        Gson gson = new Gson();
                        // Clearing before refilling keeps repeated loads from duplicating entries.
                        classes.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OnlineClassModel model = gson.fromJson(String.valueOf(jsonArray.getJSONObject(i)), OnlineClassModel.class);
                            // The online flag comes only from the name, and contains is
                            // case-sensitive: "Math Online 2" is marked online, while "Math" and
                            // "math online" are not.
                            if (model.getName().contains("Online")){
                                model.setOnline(true);
                            }
                            else {
                                model.setOnline(false);
                            }
                            classes.add(model);
                        }
                        // Comparing the second to the first sorts in descending order.
                        // Since Boolean true > false, online classes come first: [off A, on B, off
                        // C] becomes [on B, off A, off C]. Collections.sort is stable, so the
                        // server order within each group is kept.
                        Collections.sort(classes, new Comparator<OnlineClassModel>() {
                            @Override
                            public int compare(OnlineClassModel first, OnlineClassModel second)
                            {
                                return  second.getOnline().compareTo(first.getOnline());
                            }
                        });
                        // Each successful load sets a new adapter rather than notifying the old
                        // one; scheduleLayoutAnimation plays the list's layout animation on the
                        // next layout.
                        if (classes.size() > 0) {
                            recyclerView.setAdapter(new MyonlineClassRecyclerViewAdapter(classes, context, onlineClassFragment.this));
                            recyclerView.setVisibility(View.VISIBLE);
                            networkLayout.setVisibility(View.GONE);
                            recyclerView.scheduleLayoutAnimation();

                        }
                        else {
                            // A valid but empty JSON array ends here and shows a no-classes
                            // message without a retry button.
                            networkText.setVisibility(View.VISIBLE);
                            networkText.setText("در حال حاضر، هیچ کلاسی به شما اختصاص نیافته است");
                            shimmerLayout.setVisibility(View.INVISIBLE);
                            retryButton.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            networkLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // Any text that is neither a marker nor a JSON array, including an empty
                        // body, is logged and shown as the same connection error as a failed
                        // request, with retry.
                        Log.e("online class", e.getMessage());
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        networkText.setVisibility(View.VISIBLE);
                        networkText.setText("ارتباط با سرور برقرار نمی باشد.");
                        networkLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
